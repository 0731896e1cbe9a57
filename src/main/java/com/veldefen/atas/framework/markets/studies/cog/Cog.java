/*
 * Holds the center-of-gravity output line for one chart study and keeps it in step with its
 * CogSettings. Instances are obtained through a static StudyDataCache keyed by settings, whose
 * buildStudyData hook calls the private constructor. The constructor takes the main series from
 * the chart's quote source. rebuildData recomputes main from the settings' closes and period,
 * updateData computes at position 0, and release removes the settings from the cache.
 */
package com.veldefen.atas.framework.markets.studies.cog;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Center of Gravity
 */
public class Cog extends StudyData {

	/**
	 * Instances cache
	 */
	private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public Cog buildStudyData(final StudyDataSettings studyDataSettings) {
			// The cast requires the cache to be handed CogSettings; any other settings type throws
			// ClassCastException here.
			return new Cog(((CogSettings) studyDataSettings));
		}
	};
	
	/**
	 * Data series
	 */
	private final Duplicable main;
	
	/**
     * Creating instance
     * 
     * @param studyDataSettings
     */	
	private Cog(final CogSettings studyDataSettings) {
		super(studyDataSettings);		
		main = studyDataSettings.getChartData().getQuoteSource().getQuote(this, CogProperty.getInstance().getOutputSeriesProperty(CogProperty.OUTPUT_SERIES_MAIN));
        // Registers main under its own data series code.
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);		
	}
	
	/**
     * Get instance from cache
     * 
     * @param cogSettings
     * 
     */
	public static final Cog getInstance(final CogSettings cogSettings) {
		return (Cog) INSTANCES_CACHE.get(cogSettings);
	}	
	
	/**
     * Clear series data
     */
	@Override
	public void clearData() {
		main.clear();
	}
	
	/**
     * Get output series
     * 
     * @return DoubleSeries
     */
    public final DoubleSeries getMain() {
    	return main;
    }
    
    /**
     * Get timestamps
     * 
     * @return DoubleSeries
     */
    @Override
    public final DoubleSeries getTimeStamps() {
    	// Timestamps come from the parent study, so this study uses its time axis and keeps none
    	// of its own.
    	return ((CogSettings) getSettings()).getParentStudy().getTimeStamps();
    }
	
	/**
     * Model is empty
     * 
     * @return boolean
     */
	public boolean isEmpty() {
		return main.isEmpty();
	}
	
	/**
     * Rebuild data
     */
	@Override
	public void rebuildData() {
		StudyAlgorithm.COG.compute(((CogSettings) getSettings()).getSourceCloses(), ((CogSettings) getSettings()).getPeriod(), main);
	}
	
	/**
     * Release study data instance
     */	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((CogSettings) getSettings());
	}
	
	/**
     * Update data
     * 
     * @param updateLast
     *
     */
	@Override
	public void updateData(boolean updateLast) {
		// Start position 0 is passed, so only that position of the closes is computed; updateLast
		// decides how the value is stored in main.
		StudyAlgorithm.COG.compute(((CogSettings) getSettings()).getSourceCloses(), ((CogSettings) getSettings()).getPeriod(), main, 0, updateLast);
	}
	
}
