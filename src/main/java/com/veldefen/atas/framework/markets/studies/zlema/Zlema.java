/*
 * Holds one zero-lag EMA study bound to its settings and fills its main series from the closes
 * those settings supply. Instances come only from the static cache, because the private
 * constructor is called only by the cache's buildStudyData, and release drops the entry. Two extra
 * working series carry intermediate state between calls, so rebuild and update pass all three
 * series and clearData clears all three.
 */
package com.veldefen.atas.framework.markets.studies.zlema;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Zlema extends StudyData {
    
    /**
     * Working series fetched with a null property and left out of outputSeriesByCode, so main is
     * the only published output.
     */
    private final Duplicable sourceEma;
    private final Duplicable targetEma;
    private final Duplicable main;
    
    private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        
        @Override
        
        public StudyData buildStudyData(StudyDataSettings settings) {
        
            // Narrows to ZlemaSettings; any other settings type fails here with a
            // ClassCastException.
            return buildStudyData((ZlemaSettings) settings);
        
        }

        
        
        public Zlema buildStudyData(ZlemaSettings settings) {
            return new Zlema(settings);
        }
    };

    private Zlema(ZlemaSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        this.main = quoteSource.getQuote(this, ZlemaProperty.getInstance().getOutputSeriesProperty(ZlemaProperty.OUTPUT_SERIES_MAIN));
        this.sourceEma = quoteSource.getQuote(this, null);
        this.targetEma = quoteSource.getQuote(this, null);
        this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }
    
    public static final Zlema getInstance(ZlemaSettings settings) {
        return (Zlema) INSTANCES_CACHE.get(settings);
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void clearData() {
        this.main.clear();
        this.sourceEma.clear();
        this.targetEma.clear();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.ZLEMA.compute(
                ((ZlemaSettings) getSettings()).getSourceCloses(), 
                ((ZlemaSettings) getSettings()).getPeriod(), 
                this.sourceEma, 
                this.targetEma,
                this.main);
    }

    @Override
    public void updateData(boolean updateLastOnly) {
        // Computes only the step at offset 0; updateLastOnly becomes the insert flag, selecting
        // append when true and add when false.
        StudyAlgorithm.ZLEMA.compute(
                ((ZlemaSettings) getSettings()).getSourceCloses(), 
                ((ZlemaSettings) getSettings()).getPeriod(),
                this.sourceEma, 
                this.targetEma,
                this.main,
                0,
                updateLastOnly);
    }

    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((ZlemaSettings) getSettings()).getParentStudy().getTimeStamps(); 
    }
    
    @Override
    public void release() {
        INSTANCES_CACHE.remove((ZlemaSettings) getSettings());
    }
    
}
