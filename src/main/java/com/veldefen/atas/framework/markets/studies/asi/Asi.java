/*
 * Exposes the ASI study as chart study data. Instances are created and shared through a private
 * static cache keyed by AsiSettings, and each one owns a single main series from the chart's quote
 * source. rebuildData recomputes the whole series from the settings' opens, highs, lows, closes
 * and limit move via StudyAlgorithm.ASI, while updateData recomputes only index 0. release drops
 * the instance from the cache, and clearData empties main.
 */
package com.veldefen.atas.framework.markets.studies.asi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class Asi extends StudyData {
    
    
    //-- <STATIC> -------------------------------------------------------------
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        
        
        //-- IMPLEMENTING STUDY DATA CACHE ------------------------------------
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            // Built only when the private cache asks. Settings reach that cache only through
            // getInstance and release, both typed AsiSettings, so this cast holds.
            return new Asi((AsiSettings) settings);
        }
        //-----------------------------------------------------------------------
        
        
    };

    public static final Asi getInstance(final AsiSettings settings) {
        // Equal settings keys can yield the same shared object rather than a new one.
        return (Asi) INSTANCES_CACHE.get(settings);
    }
    //-- </STATIC> ------------------------------------------------------------
    
    
    
    
    //-- <IMPORTANT PROPERTIES> -----------------------------------------------
    private final Duplicable main;
    //-- </IMPORTANT PROPERTIES> ----------------------------------------------
    
    
    
    
    //-- <CONSTRUCTORS> -------------------------------------------------------
    private Asi(final AsiSettings settings) {
        super(settings);
        final QuoteSource quotes = settings.getChartData().getQuoteSource();
        // main is created with the property of the declared main output, then registered under its
        // own series code, which makes it findable through the superclass map.
        this.main = quotes.getQuote(this, AsiProperty.getInstance().getOutputSeriesProperty(AsiProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }
    //-- </CONSTRUCTORS> ------------------------------------------------------
    
    
    
    
    //-- IMPLEMENTING STUDYDATA -----------------------------------------------
    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps are borrowed from the parent study named in the settings.
        return ((AsiSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        final AsiSettings settings = (AsiSettings) getSettings();
        // Full rebuild through the six-argument compute, which in AsiAlgo clears main and
        // accumulates from the oldest valid index.
        StudyAlgorithm.ASI.compute(settings.getSourceOpens(), settings.getSourceHighs(), settings.getSourceLows(), settings.getSourceCloses(), settings.getLimitMove(), this.main);
    }

    @Override
    public void release() {
        // Only the cache entry is removed; main keeps its values until clearData runs.
        INSTANCES_CACHE.remove((AsiSettings) getSettings());
    }

    @Override
    public void updateData(final boolean updateLastData) {
        final AsiSettings settings = (AsiSettings) getSettings();
        // Recomputes index 0 only. updateLastData becomes the last flag, which also decides which
        // earlier value the running sum builds on.
        StudyAlgorithm.ASI.compute(settings.getSourceOpens(), settings.getSourceHighs(), settings.getSourceLows(), settings.getSourceCloses(), settings.getLimitMove(), this.main, 0, updateLastData);
    }

    @Override
    public void clearData() {
        this.main.clear();
    }
    //-- IMPLEMENTING STUDYDATA -----------------------------------------------
    
    
    
    
    //-- <GETTERS> -------------------------------------------------------------
    public final DoubleSeries getMain() {
        return this.main;
    }
    //-- </GETTERS> ------------------------------------------------------------
    
    
}
