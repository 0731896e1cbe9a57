/*
 * Keeps the single output series of a study that StudyAlgorithm.HV fills from a closes series and
 * a period. Instances are built and shared through a per-settings cache: getInstance returns the
 * cached object and release drops it. rebuildData refills the whole series, while updateData
 * writes only the value at offset 0. The time stamps come from the parent study.
 */
package com.veldefen.atas.framework.markets.studies.hv;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Hv extends StudyData {
    /**
     * Ignores the cache argument; the cache builds instances through this constructor, passing
     * null.
     */
    @SuppressWarnings({"unused"})
    public Hv(final HvSettings settingsIn, final Hv cache) {
        this(settingsIn);
    }
    private Hv(final HvSettings settingsIn) {
        super(settingsIn);
        //outputSeries:
        main = settingsIn.getChartData().getQuoteSource().getQuote(this, HvProperty.getInstance().getOutputSeriesProperty(HvProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }
    
    /**
     * Maps each settings object to one built Hv. buildStudyData casts to HvSettings, so any other
     * settings type fails with a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((HvSettings)settings);
        }
        public Hv buildStudyData(final HvSettings settings) {
            return new Hv(settings, null);
        }
    };
    public static final Hv getInstance(final HvSettings settings) {
        return (Hv)INSTANCES_CACHE.get(settings);
    }
    
    //outputseries:
    private final Duplicable main;
    
    @Override
    public void clearData() {
        main.clear();
    }
    
    public final DoubleSeries getMain() {
        return main;
    }
    
    @Override
    public final DoubleSeries getTimeStamps() {
        // Takes the time stamps from the settings' parent study; this study keeps none of its own.
        return ((HvSettings)getSettings()).getParentStudy().getTimeStamps();
    }
    
    public boolean isEmpty() {
        return main.isEmpty();
    }
    
    @Override
    public void rebuildData() {
        StudyAlgorithm.HV.compute(
            ((HvSettings)getSettings()).getSourceCloses(),
            ((HvSettings)getSettings()).getPeriod(),
            main);
    }
    
    @Override
    public void release() {
        INSTANCES_CACHE.remove(((HvSettings)getSettings()));
    }
    
    @Override
    public void updateData(final boolean update) {
        // Computes offset 0 only. The update flag chooses append over add, the same way the
        // isAppend argument of the five-argument compute does.
        StudyAlgorithm.HV.compute(
            ((HvSettings)getSettings()).getSourceCloses(),
            ((HvSettings)getSettings()).getPeriod(),
            main, 0, update);
    }
}
