/*
 * Produces the CFO output series for one parameter set by passing the settings' closes, maPeriod
 * and regrPeriod to StudyAlgorithm.CFO, writing into two series taken from the chart's quote
 * source: tempSma holds the intermediate series that SMA.compute produces, and main holds the
 * result. Instances are shared through a static StudyDataCache keyed by CfoSettings. getInstance
 * fetches one from it and release removes it again.
 */
package com.veldefen.atas.framework.markets.studies.cfo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Cfo extends StudyData {

    /**
     * The builder casts the generic settings to CfoSettings and calls the private constructor, so
     * code outside this class can only obtain a Cfo through getInstance.
     */
    private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((CfoSettings) settings);
        }

        public Cfo buildStudyData(CfoSettings settings) {
            return new Cfo(settings);
        }

    };
    private final Duplicable tempSma;
    private final Duplicable main;

    private Cfo(CfoSettings settings) {
        super(settings);
        final QuoteSource quotes = settings.getChartData().getQuoteSource();

        // tempSma gets a null series property and is never added to outputSeriesByCode, so main is
        // the only series published.
        tempSma = quotes.getQuote(this, null);
        main = quotes.getQuote(this, CfoProperty.getInstance().getOutputSeriesProperty(CfoProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    public final static Cfo getInstance(final CfoSettings settings) {
        return (Cfo) INSTANCES_CACHE.get(settings);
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
        return ((CfoSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isValid();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.CFO.compute(((CfoSettings) getSettings()).getSourceCloses(), ((CfoSettings) getSettings()).getMaPeriod(), ((CfoSettings) getSettings()).getRegrPeriod(),
                this.tempSma, this.main);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((CfoSettings) getSettings());
    }

    @Override
    public void updateData(boolean newBar) {
        // Offset 0 limits the work to the latest bar, and newBar decides whether main receives
        // append or add.
        StudyAlgorithm.CFO.compute(((CfoSettings) getSettings()).getSourceCloses(), ((CfoSettings) getSettings()).getMaPeriod(), ((CfoSettings) getSettings()).getRegrPeriod(),
                this.tempSma, this.main, 0, newBar);
    }

}
