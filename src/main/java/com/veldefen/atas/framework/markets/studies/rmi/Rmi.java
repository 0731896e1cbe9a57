/*
 * Maintains a chart study that turns a closes series into a relative momentum index line, and
 * keeps one cached instance per settings object. The constructor takes three series from the
 * chart's quote source: two unlabelled working series for the smoothed gain and loss averages, and
 * one output series registered by its code. rebuildData recomputes every point from the closes.
 * updateData advances only the newest point, reading the averages left by the previous step, so
 * the three series must stay in step and clearData empties them together.
 */
package com.veldefen.atas.framework.markets.studies.rmi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Rmi extends StudyData {

    /**
     * Factory used by the cache; the generic overload casts its argument to RmiSettings, so any
     * other settings type fails with a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        public Rmi buildStudyData(final RmiSettings settings) {
            return new Rmi(settings);
        }

        @Override
        public StudyData buildStudyData(final StudyDataSettings studySettings) {
            return buildStudyData((RmiSettings) studySettings);
        }

    };

    public static final Rmi getInstance(final RmiSettings settings) {
        return (Rmi) INSTANCES_CACHE.get(settings);
    }

    private final Duplicable main;

    /**
     * Smoothed averages carried from bar to bar; each incremental step in the algorithm reads the
     * previous average from these, so they must not be cleared without clearing main.
     */
    private final Duplicable tempAverageGain;
    private final Duplicable tempAverageLoss;

    private Rmi(final RmiSettings settings) {
        super(settings);
        final QuoteSource p = settings.getChartData().getQuoteSource();
        // A null series property gives working series that are not added to outputSeriesByCode,
        // unlike main below.
        tempAverageGain = p.getQuote(this, null);
        tempAverageLoss = p.getQuote(this, null);
        main = p.getQuote(this, RmiProperty.getInstance().getOutputSeriesProperty(RmiProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    @Override
    public void clearData() {
        main.clear();
        tempAverageGain.clear();
        tempAverageLoss.clear();
    }

    /**
     * @return the main
     */
    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps are taken from the parent study instead of being kept here.
        return ((RmiSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return main.isEmpty();
    }

    @Override
    public void rebuildData() {
        // The whole-series compute clears main and both averages itself, then walks from the
        // oldest usable close to the newest.
        StudyAlgorithm.RMI.compute(((RmiSettings) getSettings()).getSourceCloses(), ((RmiSettings) getSettings()).getPeriod(),
                ((RmiSettings) getSettings()).getMomentumPeriod(), tempAverageGain, tempAverageLoss, main);
    }

    @Override
    public void release() {
        // Removes this instance from the cache, so a later getInstance with these settings builds
        // a new one.
        INSTANCES_CACHE.remove((RmiSettings) getSettings());
    }

    @Override
    public void updateData(final boolean lastQuoteAdded) {
        // Recomputes only the newest point (index 0). True (a new bar) appends a new value,
        // false overwrites the newest one.
        StudyAlgorithm.RMI.compute(((RmiSettings) getSettings()).getSourceCloses(), ((RmiSettings) getSettings()).getPeriod(),
                ((RmiSettings) getSettings()).getMomentumPeriod(), tempAverageGain, tempAverageLoss, main, 0, lastQuoteAdded);
    }

}
