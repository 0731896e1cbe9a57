/*
 * Keeps the variable moving average output for one settings object and recomputes it on demand.
 * Instances come only from getInstance, which goes through a static StudyDataCache, and release
 * removes that entry again. The constructor asks the chart's QuoteSource for one published main
 * series and three scratch series for the intermediate CMO results. It registers main in
 * outputSeriesByCode under its code. rebuildData recomputes everything from the closes, while
 * updateData computes only the point at index 0 and passes the appending flag on.
 */
package com.veldefen.atas.framework.markets.studies.vma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * 
 * Variable Moving Average
 * 
 */
public class Vma extends StudyData {

    /**
     * Builds a Vma when the cache has no entry for the given settings; the cast to VmaSettings
     * holds because only getInstance reads this private cache, always with VoSettings' counterpart
     * VmaSettings.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((VmaSettings) settings);
        }

        public Vma buildStudyData(final VmaSettings vmaSettings) {
            return new Vma(vmaSettings);
        }

    };

    private final Duplicable main, cmoMain, cmoTempUp, cmoTempDown;

    private Vma(final VmaSettings settings) {
        super(settings);

        final QuoteSource dv = settings.getChartData().getQuoteSource();

        this.main = dv.getQuote(this, VmaProperty.getInstance().getOutputSeriesProperty(VmaProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(),this.main);

        // The three scratch series are handed to the algorithm by position, so rebuildData and
        // updateData must keep the same order: cmoTempUp, cmoTempDown, cmoMain.
        cmoMain = dv.getQuote(this,null);
        cmoTempUp = dv.getQuote(this,null);
        cmoTempDown = dv.getQuote(this,null);

    }

    public final static Vma getInstance(final VmaSettings vmaSettings) {

        return (Vma) INSTANCES_CACHE.get(vmaSettings);

    }

    @Override
    public void clearData() {

        this.main.clear();

        this.cmoTempUp.clear();
        this.cmoTempDown.clear();
        this.cmoMain.clear();

    }

    public final DoubleSeries getMain() {
        return this.main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((VmaSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isValid();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.VMA.compute(
                ((VmaSettings) this.getSettings()).getSourceCloses(),
                ((VmaSettings) this.getSettings()).getPeriod(),
                main,
                cmoTempUp,cmoTempDown,cmoMain
        );
    }

    @Override
    public void release() {
        Vma.INSTANCES_CACHE.remove((VmaSettings) this.getSettings());
    }

    /**
     * Works from index 0, the newest point, and reuses the stored main and scratch values; if main
     * has no previous value the algorithm seeds it with the source value.
     */
    @Override
    public void updateData(final boolean appending) {

        StudyAlgorithm.VMA.compute(
                ((VmaSettings) this.getSettings()).getSourceCloses(),
                ((VmaSettings) this.getSettings()).getPeriod(),
                this.main,
                cmoTempUp,cmoTempDown,cmoMain,
                0,
                appending
        );
    }

}
