/*
 * Holds the computed output line of the GAPO study for one settings object and refills it through
 * StudyAlgorithm.GAPO. The constructor is private, so instances come from the cache below through
 * getInstance, and release removes the entry again. The constructor takes the main series from the
 * chart's quote source and registers it under its own code. rebuildData and updateData fill it
 * from the highs, lows and period in GapoSettings.
 */
package com.veldefen.atas.framework.markets.studies.gapo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Gapo extends StudyData {
	
	/**
	 * The untyped overload casts to GapoSettings, so any other settings type fails with a
	 * ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((GapoSettings) settings);
		}
		public Gapo buildStudyData(GapoSettings settings) {
			return new Gapo(settings);
		}
	};
	
	private final Duplicable main;

	/**
	 * @param settings
	 */
	private Gapo(GapoSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, GapoProperty.getInstance().getOutputSeriesProperty(GapoProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final Gapo getInstance(GapoSettings settings) {
		return (Gapo) INSTANCES_CACHE.get(settings);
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
		// Time stamps come from the parent study named in the settings; none are kept here.
		return ((GapoSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
	 */
	@Override
	public void rebuildData() {
		// Full recompute: the four-argument compute clears main, then appends one value per valid
		// index.
		StudyAlgorithm.GAPO.compute(
				((GapoSettings) getSettings()).getSourceHighs(),
				((GapoSettings) getSettings()).getSourceLows(),
				((GapoSettings) getSettings()).getPeriod(),
				main);
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#release()
	 */
	@Override
	public void release() {
		// Removes only the cache entry; main keeps its values.
		INSTANCES_CACHE.remove((GapoSettings) getSettings());
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
	 */
	@Override
	public void updateData(boolean updateLast) {
		// Recomputes index 0 only, with updateLast as the append flag: true appends a value, false
		// calls add.
		StudyAlgorithm.GAPO.compute(
				((GapoSettings) getSettings()).getSourceHighs(),
				((GapoSettings) getSettings()).getSourceLows(),
				((GapoSettings) getSettings()).getPeriod(),
				main,
				0,
				updateLast);
	}

}
