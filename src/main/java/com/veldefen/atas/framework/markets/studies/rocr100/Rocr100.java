package com.veldefen.atas.framework.markets.studies.rocr100;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Rocr100 extends StudyData {

    /**
     * One study instance per settings object is kept in this static cache. getInstance returns the
     * shared instance and release removes it, so equal settings share one computed series.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override public StudyData buildStudyData(final StudyDataSettings getStudySettings) {
            // The cast assumes this cache is only ever given Rocr100Settings; any other settings
            // type throws ClassCastException here.
            return buildStudyData((Rocr100Settings)getStudySettings);
        }
        public Rocr100 buildStudyData(final Rocr100Settings getStudySettings) {
            return new Rocr100(getStudySettings);
        }
    };

    public static final Rocr100 getInstance(final Rocr100Settings getStudySettings) {
        return (Rocr100)INSTANCES_CACHE.get(getStudySettings);
    }

    private final Duplicable main;

    private Rocr100(final Rocr100Settings getStudySettings) {
        super(getStudySettings);
        // The single output series comes from the chart's quote source and is registered under its
        // series code, so it can be looked up by code like any other output.
        main = getStudySettings.getChartData().getQuoteSource()
                .getQuote(this, Rocr100Property.getInstance().getOutputSeriesProperty(Rocr100Property.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    /**
     * Clears the study data.
     */
    @Override public void clearData() {
        main.clear();
    }

    public final DoubleSeries getMain() {
        return main;
    }

    /**
     * Retrieves the whole timeStamps series.
     *
     * @return Read-only series of time stamps.
     */
    @Override public final DoubleSeries getTimeStamps() {
        // Time stamps come from the parent study because this study keeps no time axis of its own.
        return ((Rocr100Settings)getSettings()).getParentStudy().getTimeStamps();
    }

    /**
     * Checks whether the study data contains no elements.
     *
     * @return true if the study data does not contain elements.
     */
    public boolean isEmpty() {
        return main.isEmpty();
    }

    /**
     * Rebuild all the computed series to fresh data.
     */
    @Override public void rebuildData() {
        // A full recompute: the algorithm clears main first and refills it from the closes.
        StudyAlgorithm.ROCR100.compute(((Rocr100Settings)getSettings()).getSourceCloses(),
                ((Rocr100Settings)getSettings()).getPeriod(), main);
    }

    /**
     * Unregisters this instance from the static cache.
     */
    @Override public void release() {
        INSTANCES_CACHE.remove((Rocr100Settings)getSettings());
    }

    /**
     * Updates the study; if oneTickData is false, the last value is changed;
     * if true, a new point is added.
     *
     * @param oneTickData a flag whether a new point is being added
     */
    @Override public void updateData(final boolean oneTickData) {
        // Only point 0 is computed. With oneTickData true it is appended, otherwise it replaces
        // the last value of main.
        StudyAlgorithm.ROCR100.compute(((Rocr100Settings)getSettings()).getSourceCloses(),
                ((Rocr100Settings)getSettings()).getPeriod(), main, 0, oneTickData);
    }
}
