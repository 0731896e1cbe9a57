/*
 * Holds the output series of a study computed by the LRIT algorithm over a closes series.
 * rebuildData refills the whole series, and updateData computes only the window ending at shift 0.
 * Instances come from a static cache keyed by settings, and release removes this instance's entry.
 */
package com.veldefen.atas.framework.markets.studies.lrit;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Lrit extends StudyData {

	/**
	 * The only place new instances are made, since the constructor is private; settings of another
	 * type fail the cast.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((LritSettings) settings);
		}
		
		public Lrit buildStudyData(LritSettings lritSettings) {
			return new Lrit(lritSettings);
		};
	};
	
	private final Duplicable main;

	private Lrit(LritSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, LritProperty.getInstance().getOutputSeriesProperty(LritProperty.OUTPUT_SERIES_MAIN));
		// The inherited output map now finds main by its series code.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public static final Lrit getInstance(LritSettings settings) {
		return (Lrit) INSTANCES_CACHE.get(settings);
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
		return ((LritSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Clears main and recomputes every window from the current closes and period.
		StudyAlgorithm.LRIT.compute(((LritSettings) getSettings()).getSourceCloses(), ((LritSettings) getSettings()).getPeriod(), main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((LritSettings) getSettings());
	}

	@Override
	public void updateData(boolean updateCurrentBar) {
		// Whether the value is appended or added depends on updateCurrentBar, which is passed
		// through unchanged.
		StudyAlgorithm.LRIT.compute(((LritSettings) getSettings()).getSourceCloses(), ((LritSettings) getSettings()).getPeriod(), main, 0, updateCurrentBar);
	}
}
