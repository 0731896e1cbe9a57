/*
 * Holds the computed output line of the GANNHILO study for one settings object and refills it
 * through StudyAlgorithm.GANNHILO. The constructor is private, so instances come from the cache
 * below through getInstance, and release removes the entry again. The constructor takes the main
 * series from the chart's quote source and registers it under its own code. rebuildData or
 * updateData then fill that series from the highs, lows, closes and period held in
 * GannHiLoSettings.
 */
package com.veldefen.atas.framework.markets.studies.gannhilo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class GannHiLo extends StudyData {

	/**
	 * The untyped overload casts to GannHiLoSettings, so handing this cache any other settings
	 * type fails with a ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((GannHiLoSettings) settings);
		}
		public GannHiLo buildStudyData(GannHiLoSettings settings) {
			return new GannHiLo(settings);
		}
	};
	
	private final Duplicable main;

	/**
	 * @param settings
	 */
	private GannHiLo(GannHiLoSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this,  GannHiLoProperty.getInstance().getOutputSeriesProperty(GannHiLoProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final GannHiLo getInstance(GannHiLoSettings settings) {
		return (GannHiLo) INSTANCES_CACHE.get(settings);
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#clearData()
	 */
	@Override
	public void clearData() {
		main.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#getTimeStamps()
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps are not stored here; they are read from the parent study named in the
		// settings.
		return ((GannHiLoSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
	 */
	@Override
	public void rebuildData() {
		// Full recompute: the five-argument compute clears main first, then walks every index the
		// inputs allow.
		StudyAlgorithm.GANNHILO.compute(
				((GannHiLoSettings) getSettings()).getSourceHighs(),
				((GannHiLoSettings) getSettings()).getSourceLows(),
				((GannHiLoSettings) getSettings()).getSourceCloses(),
				((GannHiLoSettings) getSettings()).getPeriod(),
				main);
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#release()
	 */
	@Override
	public void release() {
		// Drops only the cache entry for these settings; main is left as it is.
		INSTANCES_CACHE.remove((GannHiLoSettings) getSettings());
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
	 */
	@Override
	public void updateData(boolean updateLast) {
		// Recomputes index 0 only. updateLast is passed as the algorithm's append flag: true
		// appends a new value, while false calls add and compares against valueAt(1) instead of
		// value().
		StudyAlgorithm.GANNHILO.compute(
				((GannHiLoSettings) getSettings()).getSourceHighs(),
				((GannHiLoSettings) getSettings()).getSourceLows(),
				((GannHiLoSettings) getSettings()).getSourceCloses(),
				((GannHiLoSettings) getSettings()).getPeriod(),
				main,
				0,
				updateLast);
	}

}
