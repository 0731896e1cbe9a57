/*
 * Holds the output series of one NVI study and fills it from the close and volume series held by
 * its NviSettings. The constructor is private, so instances are made only by the static cache's
 * buildStudyData, and release removes the entry for these settings. rebuildData has the algorithm
 * clear main and refill it from the oldest bar onward. updateData asks the algorithm for one point
 * at the newest index.
 */
package com.veldefen.atas.framework.markets.studies.nvi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Nvi extends StudyData {

    /**
     * The override casts to NviSettings and calls the typed overload, so a settings object of any
     * other type fails with ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((NviSettings) settings);
        }

        public Nvi buildStudyData(NviSettings settings) {
            return new Nvi(settings);
        }

    };

    private final Duplicable main;

    private Nvi(NviSettings settings) {
        super(settings);
        // The output series comes from the chart's quote source. It is registered under its own
        // series code so that lookups by code in the base class find it.
        this.main = settings.getChartData().getQuoteSource().getQuote(
                this, NviProperty.getInstance().getOutputSeriesProperty(NviProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    public static final Nvi getInstance(NviSettings settings) {
        return (Nvi) INSTANCES_CACHE.get(settings);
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
        return ((NviSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isValid();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.NVI.compute(
                ((NviSettings) getSettings()).getSourceCloses(),
                ((NviSettings) getSettings()).getSourceVolumes(),
                this.main);
    }

    /**
     * Removes the cache entry for these settings, so a later getInstance with them goes back
     * through the cache.
     */
    @Override
    public void release() {
        INSTANCES_CACHE.remove((NviSettings) getSettings());
    }

    /**
     * recalc is passed on as the algorithm's forward flag. true appends a point seeded from
     * output.value(); false writes through add, seeded from output.valueAt(1).
     */
    @Override
    public void updateData(boolean recalc) {
        StudyAlgorithm.NVI.compute(
                ((NviSettings) getSettings()).getSourceCloses(),
                ((NviSettings) getSettings()).getSourceVolumes(),
                this.main, 0, recalc);
    }
}
