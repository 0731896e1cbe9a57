/*
 * Holds one CBCI study instance per settings object. A shared cache builds it on first request,
 * and the constructor asks the chart's quote source for three plotted series and eight scratch
 * series. rebuildData clears everything and recomputes the whole history, while updateData
 * computes only the offset-0 point; both pass all eleven series to StudyAlgorithm.CBCI in the same
 * order. release drops the instance from the cache, so a later getInstance with those settings
 * builds a new one.
 */
package com.veldefen.atas.framework.markets.studies.cbci;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Cbci extends StudyData {
	/**
	 * Returns the cached study for these settings, building it through INSTANCES_CACHE when
	 * absent; the constructor is private, so instances come only from the cache.
	 */
	public static final Cbci getInstance(final CbciSettings settings) {
		return (Cbci) INSTANCES_CACHE.get(settings);
	}
	
	private final Duplicable cb;
	private final Duplicable fast;
	private final Duplicable slow;
	
	private final Duplicable tempRsiAverageGain;
	private final Duplicable tempRsiAverageLoss;
	private final Duplicable tempRsi;
	private final Duplicable tempRsiDelta;
	private final Duplicable tempRsiMaAverageGain;
	private final Duplicable tempRsiMaAverageLoss;
	private final Duplicable tempRsiMa;
	private final Duplicable tempRsiSMA;
	
	private Cbci(final CbciSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData()
				.getQuoteSource();
		cb = quoteSource.getQuote(this,
				CbciProperty.getInstance().getOutputSeriesProperty(
						CbciProperty.OUTPUT_SERIES_CB));
		fast = quoteSource.getQuote(this,
				CbciProperty.getInstance().getOutputSeriesProperty(
						CbciProperty.OUTPUT_SERIES_FAST));
		slow = quoteSource.getQuote(this,
				CbciProperty.getInstance().getOutputSeriesProperty(
						CbciProperty.OUTPUT_SERIES_SLOW));
		// intermediate series without an output property
		tempRsiAverageGain = quoteSource.getQuote(this, null);
		tempRsiAverageLoss = quoteSource.getQuote(this, null);
		tempRsi = quoteSource.getQuote(this, null);
		tempRsiDelta = quoteSource.getQuote(this, null);
		tempRsiMaAverageGain = quoteSource.getQuote(this, null);
		tempRsiMaAverageLoss = quoteSource.getQuote(this, null);
		tempRsiMa = quoteSource.getQuote(this, null);
		tempRsiSMA = quoteSource.getQuote(this, null);
		
		// Only cb, fast and slow are registered here, each keyed by its data series code, so code
		// that looks outputs up by code sees these three and none of the scratch series.
		outputSeriesByCode.put(cb.getDataSeries()
				.getCode(), cb);
		outputSeriesByCode.put(fast.getDataSeries()
				.getCode(), fast);
		outputSeriesByCode.put(slow.getDataSeries()
				.getCode(), slow);
	}
	
	@Override
	public void clearData() {
		// Clears all eleven series, the scratch ones included, so no stale intermediate value is
		// left for a later update to build on.
		cb.clear();
		fast.clear();
		slow.clear();
		
		tempRsiAverageGain.clear();
		tempRsiAverageLoss.clear();
		tempRsi.clear();
		tempRsiDelta.clear();
		tempRsiMaAverageGain.clear();
		tempRsiMaAverageLoss.clear();
		tempRsiMa.clear();
		tempRsiSMA.clear();
	}
	
	public final Duplicable getCb() {
		return cb;
	}
	
	public final Duplicable getFast() {
		return fast;
	}
	
	public final Duplicable getSlow() {
		return slow;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		// Timestamps come from the parent study named in the settings; this class holds no time
		// series of its own.
		return ((CbciSettings) getSettings()).getParentStudy()
				.getTimeStamps();
	}
	
	public boolean isEmpty() {
		// Only cb is checked, because the algorithm adds to fast and slow only after it has added
		// a value to cb.
		return cb.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		// Full rebuild: the eighteen-argument overload clears every series and replays the history
		// point by point.
		StudyAlgorithm.CBCI.compute(((CbciSettings) getSettings()).getSourceCloses(),
				((CbciSettings) getSettings()).getRsiPeriod(),
				((CbciSettings) getSettings()).getRsiMomPeriod(),
				((CbciSettings) getSettings()).getRsiMaPeriod(),
				((CbciSettings) getSettings()).getSmaPeriod(),
				((CbciSettings) getSettings()).getFastPeriod(),
				((CbciSettings) getSettings()).getSlowPeriod(),
				tempRsiAverageGain, tempRsiAverageLoss, tempRsi, tempRsiDelta,
				tempRsiMaAverageGain, tempRsiMaAverageLoss, tempRsiMa, tempRsiSMA,
				getCb(), getFast(), getSlow());
	}
	
	@Override
	public void release() {
		// After this, getInstance with equal settings builds a fresh study; this instance's series
		// are not cleared here.
		INSTANCES_CACHE.remove((CbciSettings) getSettings());
	}
	
	@Override
	public void updateData(final boolean append) {
		// Incremental update at close offset 0, the offset the full rebuild computes last; the
		// append flag reaches every sub-computation unchanged.
		StudyAlgorithm.CBCI.compute(((CbciSettings) getSettings()).getSourceCloses(),
				((CbciSettings) getSettings()).getRsiPeriod(),
				((CbciSettings) getSettings()).getRsiMomPeriod(),
				((CbciSettings) getSettings()).getRsiMaPeriod(),
				((CbciSettings) getSettings()).getSmaPeriod(),
				((CbciSettings) getSettings()).getFastPeriod(),
				((CbciSettings) getSettings()).getSlowPeriod(),
				tempRsiAverageGain, tempRsiAverageLoss, tempRsi, tempRsiDelta,
				tempRsiMaAverageGain, tempRsiMaAverageLoss, tempRsiMa, tempRsiSMA,
				getCb(), getFast(), getSlow(), 0, append);
	}
	
	// builds a new study instance for settings that are not cached yet
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			// Any settings object that is not a CbciSettings throws ClassCastException at this
			// cast.
			return buildStudyData((CbciSettings) settings);
		}
		
		public Cbci buildStudyData(final CbciSettings settings) {
			return new Cbci(settings);
		}
	};
}
