/*
 * Runs the RSI-based price-level study on a close series and keeps four output lines plus eleven
 * intermediate series. Instances come from a cache keyed by settings, built on a miss and removed
 * through release. rebuildData recomputes everything from the settings, while updateData
 * recomputes only position 0, appending or adding according to its flag. Both calls pass the
 * fifteen series in a fixed order that has to match the parameter list of WrpcAlgo.compute.
 */
package com.veldefen.atas.framework.markets.studies.wrpc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Wrpc extends StudyData {
	
	/**
	 * The generic factory casts to WrpcSettings and forwards to the typed builder, so a settings
	 * object of another type throws ClassCastException.
	 */
	private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((WrpcSettings) settings);
		}
		
		@SuppressWarnings("synthetic-access")
		public Wrpc buildStudyData(final WrpcSettings settings) {
			return new Wrpc(settings);
		}
	};
	
	public final static Wrpc getInstance(final WrpcSettings settings) {
		return (Wrpc) Wrpc.INSTANCES_CACHE.get(settings);
	}
	
	/**
	 * Output lines s1 to s4, the only series registered as this study's outputs.
	 */
	private final Duplicable s1;
	private final Duplicable s2;
	private final Duplicable s3;
	private final Duplicable s4;

	/**
	 * Working series for the RSI and its average gain and loss, the four threshold offsets and
	 * their smoothed forms. They are fields so that every rebuild and update hands the algorithm
	 * the same series.
	 */
	private final Duplicable tempAverageGain;
	private final Duplicable tempAverageLoss;
	private final Duplicable tempRsi;
	private final Duplicable tempRsiOverBought;
	private final Duplicable tempRsiOverSold;
	private final Duplicable tempRsiUNZ;
	private final Duplicable tempRsiLNZ;
	private final Duplicable tempRsiOBMA;
	private final Duplicable tempRsiOSMA;
	private final Duplicable tempRsiUNZMA;
	private final Duplicable tempRsiLNZMA;

	private Wrpc(final WrpcSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		this.s1 = quoteSource.getQuote(this, WrpcProperty.getInstance().getOutputSeriesProperty(WrpcProperty.OUTPUT_SERIES_S1));
		this.s2 = quoteSource.getQuote(this, WrpcProperty.getInstance().getOutputSeriesProperty(WrpcProperty.OUTPUT_SERIES_S2));
		this.s3 = quoteSource.getQuote(this, WrpcProperty.getInstance().getOutputSeriesProperty(WrpcProperty.OUTPUT_SERIES_S3));
		this.s4 = quoteSource.getQuote(this, WrpcProperty.getInstance().getOutputSeriesProperty(WrpcProperty.OUTPUT_SERIES_S4));
		
		// temporary series
		this.tempAverageGain = quoteSource.getQuote(this, null);
		this.tempAverageLoss = quoteSource.getQuote(this, null);
		this.tempRsi = quoteSource.getQuote(this, null);
		this.tempRsiOverBought = quoteSource.getQuote(this, null);
		this.tempRsiOverSold = quoteSource.getQuote(this, null);
		this.tempRsiUNZ = quoteSource.getQuote(this, null);
		this.tempRsiLNZ = quoteSource.getQuote(this, null);
		this.tempRsiOBMA = quoteSource.getQuote(this, null);
		this.tempRsiOSMA = quoteSource.getQuote(this, null);
		this.tempRsiUNZMA = quoteSource.getQuote(this, null);
		this.tempRsiLNZMA = quoteSource.getQuote(this, null);
		
		this.outputSeriesByCode.put(this.s1.getDataSeries().getCode(), this.s1);
		this.outputSeriesByCode.put(this.s2.getDataSeries().getCode(), this.s2);
		this.outputSeriesByCode.put(this.s3.getDataSeries().getCode(), this.s3);
		this.outputSeriesByCode.put(this.s4.getDataSeries().getCode(), this.s4);
		
	}
	
	@Override
	public void clearData() {
		// The working series are cleared together with the outputs; otherwise they would keep
		// intermediate values from before the clear.
		this.s1.clear();
		this.s2.clear();
		this.s3.clear();
		this.s4.clear();
		
		this.tempAverageGain.clear();
		this.tempAverageLoss.clear();
		this.tempRsi.clear();
		this.tempRsiOverBought.clear();
		this.tempRsiOverSold.clear();
		this.tempRsiUNZ.clear();
		this.tempRsiLNZ.clear();
		this.tempRsiOBMA.clear();
		this.tempRsiOSMA.clear();
		this.tempRsiUNZMA.clear();
		this.tempRsiLNZMA.clear();
		
	}
	
	public DoubleSeries getS1() {
		return this.s1;
	}

	public DoubleSeries getS2() {
		return this.s2;
	}
	
	public DoubleSeries getS3() {
		return this.s3;
	}

	public DoubleSeries getS4() {
		return this.s4;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((WrpcSettings) this.getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		return this.s1.isValid();
	}
	
	@Override
	public void rebuildData() {
		// The settings are cast again for each argument. The order is period, smoothing,
		// overbought, oversold, then upper and lower neutral zone, matching the algorithm's
		// signature. In the algorithm, s3 is paired with the lower zone and s4 with the upper
		// zone.
		StudyAlgorithm.WRPC.compute(((WrpcSettings) this.getSettings()).getSourceCloses(), ((WrpcSettings) this.getSettings()).getPeriod(),
		                ((WrpcSettings) this.getSettings()).getSmoothing(), ((WrpcSettings) this.getSettings()).getOverbought(), ((WrpcSettings) this.getSettings()).getOversold(),
		                ((WrpcSettings) this.getSettings()).getUpperNeutralZone(), ((WrpcSettings) this.getSettings()).getLowerNeutralZone(),
		                this.tempAverageGain, this.tempAverageLoss, this.tempRsi, this.tempRsiOverBought, this.tempRsiOverSold,
		                this.tempRsiUNZ, this.tempRsiLNZ, this.tempRsiOBMA, this.tempRsiOSMA, this.tempRsiUNZMA, this.tempRsiLNZMA,
		                this.s1, this.s2, this.s3, this.s4);
	}
	
	@Override
	public void release() {
		Wrpc.INSTANCES_CACHE.remove((WrpcSettings) this.getSettings());
	}
	
	@Override
	public void updateData(final boolean update) {
		// Same arguments as rebuildData plus index 0 and the caller's flag, so only position 0 of
		// each series is computed.
		StudyAlgorithm.WRPC.compute(((WrpcSettings) this.getSettings()).getSourceCloses(), ((WrpcSettings) this.getSettings()).getPeriod(),
		                ((WrpcSettings) this.getSettings()).getSmoothing(), ((WrpcSettings) this.getSettings()).getOverbought(), ((WrpcSettings) this.getSettings()).getOversold(),
		                ((WrpcSettings) this.getSettings()).getUpperNeutralZone(), ((WrpcSettings) this.getSettings()).getLowerNeutralZone(),
		                this.tempAverageGain, this.tempAverageLoss, this.tempRsi, this.tempRsiOverBought, this.tempRsiOverSold,
		                this.tempRsiUNZ, this.tempRsiLNZ, this.tempRsiOBMA, this.tempRsiOSMA, this.tempRsiUNZMA, this.tempRsiLNZMA,
		                this.s1, this.s2, this.s3, this.s4, 0, update);
	}
	
}
