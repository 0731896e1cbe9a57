/*
 * Exposes the KRI study as one output series computed from the closes and period held in
 * KriSettings. Instances are created only by the private cache below and are obtained through
 * getInstance; release removes the cache entry for these settings. rebuildData recomputes the
 * whole series, while updateData recomputes index 0 and passes its flag on as the append argument.
 */
package com.veldefen.atas.framework.markets.studies.kri;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Kri extends StudyData {

    /**
     * The typed overload builds the study; the generic override casts first, so settings of
     * another type fail with ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        public Kri buildStudyData(final KriSettings settings) {
            return new Kri(settings);
        }

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return this.buildStudyData((KriSettings) settings);
        }

    };

    public static final Kri getInstance(final KriSettings settings) {
        return (Kri) INSTANCES_CACHE.get(settings);
    }

    private final Duplicable main;

    private Kri(final KriSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        // The output series comes from the chart's quote source and is registered under its data
        // series code so the base class can find it.
        this.main = quoteSource.getQuote(this, KriProperty.getInstance().getOutputSeriesProperty(
                KriProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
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
        // Time stamps are read from the parent study rather than kept here.
        return ((KriSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.KRI.compute(((KriSettings) this.getSettings()).getSourceCloses(),
                ((KriSettings) this.getSettings()).getPeriod(), this.main);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((KriSettings) this.getSettings());
    }

    @Override
    public void updateData(final boolean append) {
        StudyAlgorithm.KRI.compute(((KriSettings) this.getSettings()).getSourceCloses(),
                ((KriSettings) this.getSettings()).getPeriod(), this.main, 0, append);
    }

}
