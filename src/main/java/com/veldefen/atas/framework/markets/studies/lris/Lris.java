/*
 * Holds the output series of a slope study over a closes series and keeps it current. A full
 * rebuild recomputes every window through the SLOPE algorithm, while an update computes only the
 * window ending at shift 0. Instances are shared through a static cache keyed by settings, and
 * release drops this instance's entry.
 */
package com.veldefen.atas.framework.markets.studies.lris;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Lris extends StudyData {

	/**
	 * The constructor is private, so this override is the only place new instances are made; the
	 * cast throws ClassCastException for any settings type other than LrisSettings.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((LrisSettings) settings);
		}
		
		public Lris buildStudyData(LrisSettings lrisSettings) {
			return new Lris(lrisSettings);
		};
	};
	
	private final Duplicable main;

	private Lris(LrisSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, LrisProperty.getInstance().getOutputSeriesProperty(LrisProperty.OUTPUT_SERIES_MAIN));
		// Registering main under its own series code makes it reachable through the inherited
		// output map.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Lris getInstance(LrisSettings settings) {
		return (Lris) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		main.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((LrisSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Clears main and refills it for every window, so it is the step to use after the period
		// or source changes.
		StudyAlgorithm.SLOPE.compute(((LrisSettings) getSettings()).getSourceCloses(), ((LrisSettings) getSettings()).getPeriod(), main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((LrisSettings) getSettings());
	}

	@Override
	public void updateData(boolean updateCurrentBar) {
		// The flag passes straight through to choose between append and add on main.
		StudyAlgorithm.SLOPE.compute(((LrisSettings) getSettings()).getSourceCloses(), ((LrisSettings) getSettings()).getPeriod(), main, 0, updateCurrentBar);
	}
}
