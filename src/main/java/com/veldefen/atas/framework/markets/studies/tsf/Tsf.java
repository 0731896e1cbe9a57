/*
 * Holds the output series of the time series forecast study for one settings object and fills it
 * by calling the TSF algorithm. Instances come from a static cache keyed by settings: getInstance
 * asks the cache, whose builder calls the private constructor, and release removes the entry.
 * rebuildData refills the series from scratch, while updateData computes one value for source
 * position 0.
 */
package com.veldefen.atas.framework.markets.studies.tsf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Tsf extends StudyData {

    final private Duplicable main;

    private Tsf(TsfSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        this.main = quoteSource.getQuote(this, TsfProperty.getInstance().getOutputSeriesProperty(TsfProperty.OUTPUT_SERIES_MAIN));

        // Only main is registered, so it is the single output this study publishes by code.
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
        // No time stamps are kept here; each call reads them from the parent study held in the
        // settings.
        return ((TsfSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        final TsfSettings settings = (TsfSettings) getSettings();
        StudyAlgorithm.TSF.compute(settings.getSourceCloses(), settings.getPeriod(), settings.getDisplacement(), this.main);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((TsfSettings) getSettings());
    }

    @Override
    public void updateData(boolean historyChanged) {
        final TsfSettings settings = (TsfSettings) getSettings();
        // The trailing 0 is the source position computed, so one new value is produced;
        // historyChanged picks whether it is appended or added.
        StudyAlgorithm.TSF.compute(settings.getSourceCloses(), settings.getPeriod(), settings.getDisplacement(), this.main, 0,
                                   historyChanged);
    }

    public static final Tsf getInstance(TsfSettings settings) {
        return (Tsf)INSTANCES_CACHE.get(settings);
    }

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((TsfSettings) settings);
        }

        public Tsf buildStudyData(TsfSettings settings) {
            return new Tsf(settings);
        }

    };

}
