/*
 * Caches and exposes percent change study data for one settings object, with a single main output
 * series. getInstance returns the cached instance for the settings and builds it if none exists,
 * and release removes it. rebuildData recalculates the whole series from the source closes through
 * PCT_CHANGE, while updateData recomputes only index 0 with the caller's flag.
 */
package com.veldefen.atas.framework.markets.studies.percentchange;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class PercentChange extends StudyData {
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// Narrows the generic settings to PercentChangeSettings and forwards to the typed
			// overload, which does the construction.
			return buildStudyData((PercentChangeSettings) settings);
		}

		public PercentChange buildStudyData(PercentChangeSettings settings) {
			return new PercentChange(settings);
		}
	};

	private final Duplicable main;

	private PercentChange(final PercentChangeSettings settings) {
		super(settings);

		main = settings.getChartData().getQuoteSource().getQuote(this, PercentChangeProperty.getInstance().getOutputSeriesProperty(PercentChangeProperty.OUTPUT_SERIES_MAIN));

		// Registers main under its series code so it can be found by that code.
		outputSeriesByCode.put(main.getDataSeries().getCode(),main);
	}

	public static final PercentChange getInstance(final PercentChangeSettings settings) {
		return (PercentChange) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// Clear calculation related data
		main.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study named in the settings.
		return ((PercentChangeSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.PCT_CHANGE.compute(((PercentChangeSettings) getSettings()).getSourceCloses(), ((PercentChangeSettings) getSettings()).getPeriod(), main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((PercentChangeSettings) getSettings());
	}

	@Override
	public void updateData(final boolean update) {
		StudyAlgorithm.PCT_CHANGE.compute(((PercentChangeSettings) getSettings()).getSourceCloses(), ((PercentChangeSettings) getSettings()).getPeriod(), main, 0, update);
	}
}
