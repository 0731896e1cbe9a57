/*
 * Keeps the single output series of a REI study, with one instance per settings held in a cache.
 * The constructor takes that series from the chart's quote source and registers it by its code.
 * rebuildData recomputes the whole series from the settings' highs, lows, closes and period.
 * updateData computes only the value for index 0. Time stamps are not stored here; they come from
 * the parent study.
 */
package com.veldefen.atas.framework.markets.studies.rei;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Rei extends StudyData{
	/**
	 * Builds a Rei when the cache has none for the settings. getInstance reads through this cache,
	 * and release removes the entry for these settings.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
	        return buildStudyData((ReiSettings) settings);
        }
		
		public Rei buildStudyData(final ReiSettings settings) {
	        return new Rei(settings);
        }
	};
	
	public static final Rei getInstance(final ReiSettings settings) {
		return (Rei) INSTANCES_CACHE.get(settings);
	}
	
	private final Duplicable main;
	
	private Rei(final ReiSettings settings) {
		super(settings);
		main = settings
				.getChartData()
				.getQuoteSource()
				.getQuote(this, ReiProperty.getInstance().getOutputSeriesProperty(ReiProperty.OUTPUT_SERIES_MAIN));
		// Registered under the series' own code, so code-based lookups on the study reach this
		// output.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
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
	    return ((ReiSettings) getSettings()).getParentStudy().getTimeStamps();
    }
	
	public boolean isEmpty() {
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		StudyAlgorithm.REI.compute(
				((ReiSettings) getSettings()).getSourceHighs(),
				((ReiSettings) getSettings()).getSourceLows(),
				((ReiSettings) getSettings()).getSourceCloses(),
				((ReiSettings) getSettings()).getPeriod(), main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((ReiSettings) getSettings());
	}
	
	@Override
	public void updateData(final boolean triggerIncrease) {
		// Only index 0 is computed. triggerIncrease is passed on to choose between append and add
		// when the value is written.
		StudyAlgorithm.REI.compute(
				((ReiSettings) getSettings()).getSourceHighs(),
				((ReiSettings) getSettings()).getSourceLows(),
				((ReiSettings) getSettings()).getSourceCloses(),
				((ReiSettings) getSettings()).getPeriod(), main, 0,
				triggerIncrease);
	}
}
