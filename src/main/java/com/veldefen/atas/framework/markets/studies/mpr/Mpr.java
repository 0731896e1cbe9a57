/*
 * Median-price study data. Instances are created and shared through a cache keyed by settings, and
 * each owns a single main output series registered by its code. That series is filled from the
 * high and low series held in MprSettings. rebuildData recomputes every point, updateData
 * recomputes only index 0, and release drops the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.mpr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Mpr extends StudyData {
	
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache(){
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// The cast selects the MprSettings overload below rather than recursing; settings of
			// any other type throw ClassCastException.
			return this.buildStudyData((MprSettings)settings);
		}
		
		public Mpr buildStudyData(MprSettings settings) {
			return new Mpr(settings,null);
		}
	};
  
    private final Duplicable main;
  
    public Mpr(MprSettings settings, Mpr studyData) {
        this(settings);
    }
  
    private Mpr(MprSettings settings) {
        super(settings);
        main=settings.getChartData().getQuoteSource().getQuote(this, MprProperty.getInstance().getOutputSeriesProperty(MprProperty.OUTPUT_SERIES_MAIN));
        // Registering under the series code lets generic callers find the output through
        // outputSeriesByCode.
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }
    
	public static final Mpr getInstance(final MprSettings settings) {
		return (Mpr) INSTANCES_CACHE.get(settings);
	}
  
  @Override
    public void clearData() {
    	this.main.clear();
    }
  
    public final DoubleSeries getMain() {
        return this.main;
    }
  
    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps come from the parent study held in the settings rather than from this study.
        return ((MprSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }
  
    public boolean isEmpty() {
        return this.main.isValid();
    }
  
    @Override
    public void rebuildData() {
        StudyAlgorithm.MPR.compute(((MprSettings) this.getSettings()).getSourceHighs(), ((MprSettings) this.getSettings()).getSourceLows(), this.main);
    }
    
    @Override
    public void release() {
    	INSTANCES_CACHE.remove((MprSettings)getSettings());
    }
    
    @Override
    public void updateData(final boolean append) {
        StudyAlgorithm.MPR.compute(((MprSettings) this.getSettings()).getSourceHighs(), ((MprSettings) this.getSettings()).getSourceLows(), this.main, 0, append);
    }
}
