/*
 * Holds one zero-lag moving average study bound to its settings and fills a single main series
 * from the settings' closes, period and correction factor. Instances come only from the static
 * cache, since the private constructor is called only from the cache's buildStudyData, and release
 * drops the entry. There are no working series, so clearing main alone resets the study.
 */
package com.veldefen.atas.framework.markets.studies.zlma;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Zlma extends StudyData {
    
    private final Duplicable main;
    
    private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        
        @Override
        
        public StudyData buildStudyData(StudyDataSettings settings) {
        
            // Narrows to ZlmaSettings; a settings object of another type throws ClassCastException
            // here.
            return buildStudyData((ZlmaSettings) settings);
        
        }

        
        
        public Zlma buildStudyData(ZlmaSettings settings) {
            return new Zlma(settings);
        }
    };

    private Zlma(ZlmaSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        this.main = quoteSource.getQuote(this, ZlmaProperty.getInstance().getOutputSeriesProperty(ZlmaProperty.OUTPUT_SERIES_MAIN));
        // Registers main under its series code, making it the study's only published output.
        this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }
    
    public static final Zlma getInstance(ZlmaSettings settings) {
        return (Zlma) INSTANCES_CACHE.get(settings);
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void clearData() {
        this.main.clear();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.ZLMA.compute(
                ((ZlmaSettings) getSettings()).getSourceCloses(), 
                ((ZlmaSettings) getSettings()).getPeriod(), 
                ((ZlmaSettings) getSettings()).getCorrectionFactor(),
                this.main);
    }

    @Override
    public void updateData(boolean updateLastOnly) {
        // Computes one step at offset 0; updateLastOnly is passed as the insert flag, so true
        // appends and false adds.
        StudyAlgorithm.ZLMA.compute(
                ((ZlmaSettings) getSettings()).getSourceCloses(), 
                ((ZlmaSettings) getSettings()).getPeriod(), 
                ((ZlmaSettings) getSettings()).getCorrectionFactor(), 
                this.main,
                0,
                updateLastOnly);
    }

    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((ZlmaSettings) getSettings()).getParentStudy().getTimeStamps(); 
    }
    
    @Override
    public void release() {
        INSTANCES_CACHE.remove((ZlmaSettings) getSettings());
    }
    
}
