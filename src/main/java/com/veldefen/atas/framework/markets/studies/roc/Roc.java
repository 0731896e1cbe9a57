/*
 * Holds a rate-of-change study line for a closes series, with one cached instance per settings
 * object. The constructor takes a single output series from the chart's quote source and registers
 * it by code. rebuildData recomputes every point and updateData only the newest. No working series
 * are needed because each value depends only on two closes.
 */
package com.veldefen.atas.framework.markets.studies.roc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Roc extends StudyData {

    /**
     * Factory used by the cache; the generic overload casts to RocSettings, so another settings
     * type fails with a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        public Roc buildStudyData(final RocSettings settings) {
            return new Roc(settings);
        }

        @Override
        public StudyData buildStudyData(final StudyDataSettings studySettings) {
            return buildStudyData((RocSettings) studySettings);
        }

    };

    public static final Roc getInstance(final RocSettings settings) {
        return (Roc) INSTANCES_CACHE.get(settings);
    }

    private final Duplicable main;

    private Roc(final RocSettings settings) {
        super(settings);
        final QuoteSource p = settings.getChartData().getQuoteSource();
        main = p.getQuote(this, RocProperty.getInstance().getOutputSeriesProperty(RocProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    @Override
    public void clearData() {
        main.clear();
    }

    /**
     * @return the main
     */
    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps come from the parent study instead of being kept here.
        return ((RocSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return main.isEmpty();
    }

    @Override
    public void rebuildData() {
        // The whole-series compute clears main first, so repeated rebuilds do not pile up values.
        StudyAlgorithm.ROC.compute(((RocSettings) getSettings()).getSourceCloses(), ((RocSettings) getSettings()).getPeriod(), main);
    }

    @Override
    public void release() {
        // Removes this instance from the cache, so a later getInstance with these settings builds
        // a new one.
        INSTANCES_CACHE.remove((RocSettings) getSettings());
    }

    @Override
    public void updateData(final boolean lastQuoteAdded) {
        // Recomputes only the newest point (index 0). True (a new bar) appends, false
        // overwrites the newest value.
        StudyAlgorithm.ROC.compute(((RocSettings) getSettings()).getSourceCloses(), ((RocSettings) getSettings()).getPeriod(), main, 0,
                lastQuoteAdded);
    }

}
