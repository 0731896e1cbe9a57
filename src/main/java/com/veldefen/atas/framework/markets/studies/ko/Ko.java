/*
 * Holds the results of the study that StudyAlgorithm.KO computes from highs, lows, closes and
 * volumes: three public output series plus seven working series the algorithm fills along the way.
 * Instances come from a cache shared by the class, keyed by KoSettings, and release removes them
 * from it. rebuildData runs the full pass, which clears and refills all ten series, and updateData
 * runs the single-index pass at index 0 with the caller's compress flag. Only the three outputs
 * are registered by code, so the working series are never exposed.
 */
package com.veldefen.atas.framework.markets.studies.ko;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ko extends StudyData {
	/**
	 * Same cache pattern as Kc; the cast means only KoSettings may be passed to get or remove.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return new Ko((KoSettings)settings);
		}
	};

	private final Duplicable kosc;
	private final Duplicable signal;
	private final Duplicable histogram;

	/**
	 * Intermediate series for the volume-force and moving-average stages; the algorithm writes
	 * them and reads them back, and nothing outside this class receives them.
	 */
	private final Duplicable tempHL3;
	private final Duplicable tempDm;
	private final Duplicable tempCurrentTrend;
	private final Duplicable tempCm;
	private final Duplicable tempVf;
	private final Duplicable tempMaeSlow;
	private final Duplicable tempMaeFast;

	private Ko(final KoSettings settings) {
		super(settings);

		final QuoteSource qs = settings.getChartData().getQuoteSource();

		this.kosc = qs.getQuote(this,KoProperty.getInstance().getOutputSeriesProperty(KoProperty.OUTPUT_SERIES_KOSC));
		this.signal = qs.getQuote(this,KoProperty.getInstance().getOutputSeriesProperty(KoProperty.OUTPUT_SERIES_SIGNAL));
		this.histogram = qs.getQuote(this,KoProperty.getInstance().getOutputSeriesProperty(KoProperty.OUTPUT_SERIES_HISTOGRAM));

		// Requested with a null property and, unlike the outputs, not added to outputSeriesByCode.
		this.tempHL3 = qs.getQuote(this,null);
		this.tempDm = qs.getQuote(this,null);
		this.tempCurrentTrend = qs.getQuote(this,null);
		this.tempCm = qs.getQuote(this,null);
		this.tempVf = qs.getQuote(this,null);
		this.tempMaeSlow = qs.getQuote(this,null);
		this.tempMaeFast = qs.getQuote(this,null);

		outputSeriesByCode.put(kosc.getDataSeries().getCode(),kosc);
		outputSeriesByCode.put(signal.getDataSeries().getCode(),signal);
		outputSeriesByCode.put(histogram.getDataSeries().getCode(),histogram);
	}

	public static final Ko getInstance(final KoSettings settings) {
		return (Ko)INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// Clears only the three outputs; the working series keep their values until the next
		// rebuildData, whose full pass clears all ten.
		kosc.clear();
		signal.clear();
		histogram.clear();
	}

	/**
	 * The Duplicable field is returned as a DoubleSeries, a type it can be assigned to.
	 */
	public DoubleSeries getHistogram() {
		return histogram;
	}

	public DoubleSeries getKosc() {
		return kosc;
	}

	public DoubleSeries getSignal() {
		return signal;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((KoSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return kosc.isValid();
	}

	@Override
	public void rebuildData() {
		// The full pass clears every series passed here, working series included, before it
		// recomputes.
		StudyAlgorithm.KO.compute(
				((KoSettings) getSettings()).getSourceHighs(),
				((KoSettings) getSettings()).getSourceLows(),
				((KoSettings) getSettings()).getSourceCloses(),
				((KoSettings) getSettings()).getSourceVolumes(),
				((KoSettings) getSettings()).getFastPeriod(),
				((KoSettings) getSettings()).getSlowPeriod(),
				((KoSettings) getSettings()).getSignalPeriod(),
				tempHL3,tempDm,tempCurrentTrend,tempCm,tempVf,tempMaeSlow,tempMaeFast,
				kosc,signal,histogram);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((KoSettings)getSettings());
	}

	@Override
	public void updateData(final boolean compress) {
		// Same arguments plus index 0 and the compress flag, so each call advances the working
		// series and the outputs by one step.
		StudyAlgorithm.KO.compute(
				((KoSettings) getSettings()).getSourceHighs(),
				((KoSettings) getSettings()).getSourceLows(),
				((KoSettings) getSettings()).getSourceCloses(),
				((KoSettings) getSettings()).getSourceVolumes(),
				((KoSettings) getSettings()).getFastPeriod(),
				((KoSettings) getSettings()).getSlowPeriod(),
				((KoSettings) getSettings()).getSignalPeriod(),
				tempHL3,tempDm,tempCurrentTrend,tempCm,tempVf,tempMaeSlow,tempMaeFast,
				kosc,signal,histogram, 0, compress);
	}
}
