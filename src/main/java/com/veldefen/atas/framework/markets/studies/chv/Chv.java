/*
 * Exposes the CHV study as cached study data. getInstance returns the instance held by a static
 * cache for the given settings. The constructor takes one published output series and one hidden
 * working series from the chart's quote source. rebuildData and updateData pass the settings' high
 * and low series, both periods and the precomputed smoothing factor to StudyAlgorithm.CHV. That
 * algorithm fills the working series with a smoothed range and main with its rate of change, and
 * release removes the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.chv;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class Chv extends StudyData {

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((ChvSettings) settings);
        }

        public Chv buildStudyData(ChvSettings settings) {
            return new Chv(settings);
        }
    };

    private final Duplicable main;
    private final Duplicable tempMae;
    private final double smoothFactor;

    private Chv(final ChvSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        this.main = quoteSource.getQuote(this, ChvProperty.getInstance().getOutputSeriesProperty(ChvProperty.OUTPUT_SERIES_MAIN));
        // Requested with no series property, so this working series for the average of high minus
        // low is kept out of outputSeriesByCode, and only main is published.
        this.tempMae = quoteSource.getQuote(this, null);
        this.outputSeriesByCode.put(main.getDataSeries().getCode(), this.main);

        // Smoothing weight for the exponential average; with maPeriod 10 it is 2 / 11, about 0.18.
        this.smoothFactor = 2.0 / (settings.getMaPeriod() + 1);

    }

    /**
     * Returns the cached instance for these settings; the cache's buildStudyData override is the
     * only caller of the private constructor.
     */
    public static final Chv getInstance(ChvSettings settings) {
        return (Chv) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        this.tempMae.clear();
        this.main.clear();
    }

    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((ChvSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        // Full recompute: the algorithm clears both series and refills them from the largest
        // offset down to offset 0.
        StudyAlgorithm.CHV.compute(((ChvSettings) getSettings()).getSourceHighs(), ((ChvSettings) getSettings()).getSourceLows(),
                ((ChvSettings) getSettings()).getMaPeriod(), this.smoothFactor,
                ((ChvSettings) getSettings()).getRocPeriod(),
                this.tempMae, this.main);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((ChvSettings) getSettings());
    }

    @Override
    public void updateData(boolean sourceRebuilt) {
        // Recomputes offset 0 only, with sourceRebuilt passed as the first flag, which picks how
        // the previous average is read and whether new values are appended or added.
        StudyAlgorithm.CHV.compute(((ChvSettings) getSettings()).getSourceHighs(), ((ChvSettings) getSettings()).getSourceLows(),
                ((ChvSettings) getSettings()).getMaPeriod(), this.smoothFactor,
                ((ChvSettings) getSettings()).getRocPeriod(),
                this.tempMae, this.main, 0, sourceRebuilt);
    }

}
