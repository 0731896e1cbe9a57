/*
 * Publishes the Fibonacci bands study: eight band series, four above and four below an exponential
 * moving average of the closes. They are computed from the highs, lows, closes and the two periods
 * held in FibonacciBandsSettings. A ninth series, tempMae, holds that moving average as working
 * state for the algorithm and is never registered as an output. Instances are shared through a
 * static cache keyed by settings and removed by release. rebuildData hands every series to
 * StudyAlgorithm.FIBB for a full recomputation, and updateData asks it for offset 0 only.
 */
package com.veldefen.atas.framework.markets.studies.fibonaccibands;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class FibonacciBands extends StudyData {
	/**
	 * The typed overload narrows the settings, so an argument that is not FibonacciBandsSettings
	 * throws ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public final StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((FibonacciBandsSettings) settings);
		}

		public final FibonacciBands buildStudyData(FibonacciBandsSettings settings) {
			return new FibonacciBands(settings, null);
		}
	};

	/**
	 * Scratch series for the moving average. The bands read its latest value through value().
	 */
	private final Duplicable tempMae;
	private final Duplicable targetUpperB1;
	private final Duplicable targetUpperB2;
	private final Duplicable targetUpperB3;
	private final Duplicable targetUpperB4;
	private final Duplicable targetLowerB1;
	private final Duplicable targetLowerB2;
	private final Duplicable targetLowerB3;
	private final Duplicable targetLowerB4;

	public FibonacciBands(FibonacciBandsSettings settings, FibonacciBands study) {
		this(settings);
	}
	
	private FibonacciBands(FibonacciBandsSettings settings) {
		super(settings);

		final QuoteSource qs = settings.getChartData().getQuoteSource();

		// Requested with no series property and, unlike the eight bands, not added to
		// outputSeriesByCode.
		tempMae = qs.getQuote(this, null);

		targetUpperB1 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_UPPER_B1));
		targetUpperB2 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_UPPER_B2));
		targetUpperB3 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_UPPER_B3));
		targetUpperB4 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_UPPER_B4));
		targetLowerB1 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_LOWER_B1));
		targetLowerB2 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_LOWER_B2));
		targetLowerB3 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_LOWER_B3));
		targetLowerB4 = qs.getQuote(this, FibonacciBandsProperty.getInstance().getOutputSeriesProperty(FibonacciBandsProperty.OUTPUT_SERIES_TARGET_LOWER_B4));

		// Eight entries, one per band, each keyed by the code of that band's data series.
		outputSeriesByCode.put(targetUpperB1.getDataSeries().getCode(), targetUpperB1);
		outputSeriesByCode.put(targetUpperB2.getDataSeries().getCode(), targetUpperB2);
		outputSeriesByCode.put(targetUpperB3.getDataSeries().getCode(), targetUpperB3);
		outputSeriesByCode.put(targetUpperB4.getDataSeries().getCode(), targetUpperB4);
		outputSeriesByCode.put(targetLowerB1.getDataSeries().getCode(), targetLowerB1);
		outputSeriesByCode.put(targetLowerB2.getDataSeries().getCode(), targetLowerB2);
		outputSeriesByCode.put(targetLowerB3.getDataSeries().getCode(), targetLowerB3);
		outputSeriesByCode.put(targetLowerB4.getDataSeries().getCode(), targetLowerB4);
	}

	public static final FibonacciBands getInstance(FibonacciBandsSettings settings) {
		return (FibonacciBands) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// tempMae is cleared here as well, while the full rebuild in FibonacciBandsAlgo clears
		// only the eight bands.
		tempMae.clear();

		targetUpperB1.clear();
		targetUpperB2.clear();
		targetUpperB3.clear();
		targetUpperB4.clear();
		targetLowerB1.clear();
		targetLowerB2.clear();
		targetLowerB3.clear();
		targetLowerB4.clear();
	}

	public final DoubleSeries getTargetLowerB1() {
		return targetLowerB1;
	}

	public final DoubleSeries getTargetLowerB2() {
		return targetLowerB2;
	}

	public final DoubleSeries getTargetLowerB3() {
		return targetLowerB3;
	}

	public final DoubleSeries getTargetLowerB4() {
		return targetLowerB4;
	}

	public final DoubleSeries getTargetUpperB1() {
		return targetUpperB1;
	}

	public final DoubleSeries getTargetUpperB2() {
		return targetUpperB2;
	}

	public final DoubleSeries getTargetUpperB3() {
		return targetUpperB3;
	}

	public final DoubleSeries getTargetUpperB4() {
		return targetUpperB4;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study named in the settings.
		return ((FibonacciBandsSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return targetUpperB1.isValid()
				&& targetUpperB2.isValid()
				&& targetUpperB3.isValid()
				&& targetUpperB4.isValid()
				&& targetLowerB1.isValid()
				&& targetLowerB2.isValid()
				&& targetLowerB3.isValid()
				&& targetLowerB4.isValid();
	}

	@Override
	public void rebuildData() {
		// The settings are re-read on every call. With the defaults of maPeriod 14 and atrPeriod
		// 14, a 100-bar source gives offsets 86 down to 0, which is 87 band values per series.
		StudyAlgorithm.FIBB.compute(((FibonacciBandsSettings) getSettings()).getSourceHighs(), ((FibonacciBandsSettings) getSettings()).getSourceLows(),
				((FibonacciBandsSettings) getSettings()).getSourceCloses(), ((FibonacciBandsSettings) getSettings()).getMaPeriod(),
				((FibonacciBandsSettings) getSettings()).getAtrPeriod(), tempMae, targetUpperB1, targetUpperB2, targetUpperB3, targetUpperB4, targetLowerB1, targetLowerB2,
				targetLowerB3, targetLowerB4);
	}

	@Override
	public void release() {
		// Removes this study's own settings from the shared cache.
		INSTANCES_CACHE.remove((FibonacciBandsSettings) getSettings());
	}

	@Override
	public void updateData(boolean appendData) {
		// Recomputes only offset 0. appendData is passed through to both the moving average and
		// the bands.
		StudyAlgorithm.FIBB.compute(((FibonacciBandsSettings) getSettings()).getSourceHighs(), ((FibonacciBandsSettings) getSettings()).getSourceLows(),
				((FibonacciBandsSettings) getSettings()).getSourceCloses(), ((FibonacciBandsSettings) getSettings()).getMaPeriod(),
				((FibonacciBandsSettings) getSettings()).getAtrPeriod(), tempMae, targetUpperB1, targetUpperB2, targetUpperB3, targetUpperB4, targetLowerB1, targetLowerB2,
				targetLowerB3, targetLowerB4, 0, appendData);
	}
}
