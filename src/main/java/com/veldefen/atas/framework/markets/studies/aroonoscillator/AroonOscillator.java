/*
 * Exposes an Aroon oscillator as chart study data. Instances are created and shared through a
 * private static cache keyed by AroonOscillatorSettings, and each one owns three series taken from
 * the chart's quote source. rebuildData recomputes everything from the settings' high and low
 * series through StudyAlgorithm.AROONOSC, while updateData recomputes only index 0. Only main is
 * registered as an output. release drops the instance from the cache, and clearData empties all
 * three series.
 */
package com.veldefen.atas.framework.markets.studies.aroonoscillator;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class AroonOscillator extends StudyData {
    
    
    //-- <STATIC> -------------------------------------------------------------
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        
        
        //-- IMPLEMENTING STUDY DATA CACHE ------------------------------------
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            // Builds a new study when the cache asks for one. INSTANCES_CACHE is private and only
            // receives settings typed as AroonOscillatorSettings (from getInstance and release),
            // so this cast holds.
            return new AroonOscillator((AroonOscillatorSettings) settings);
        }
        //-----------------------------------------------------------------------
        
        
    };

    public static final AroonOscillator getInstance(final AroonOscillatorSettings settings) {
        // Returns whatever the cache holds for these settings, so callers using the same settings
        // key may receive the same shared object. The cast holds because this cache only builds
        // AroonOscillator.
        return (AroonOscillator) INSTANCES_CACHE.get(settings);
    }
    //-- </STATIC> ------------------------------------------------------------
    
    
    
    
    //-- <IMPORTANT PROPERTIES> -----------------------------------------------
    private final Duplicable tempAroonUp;
    /**
     * The two temporary series get no output property (null) and are never put into
     * outputSeriesByCode, so main is the only series published as an output.
     */
    private final Duplicable tempAroonDown;
    private final Duplicable main;
    //-- </IMPORTANT PROPERTIES> ----------------------------------------------
    
    
    
    
    //-- <CONSTRUCTORS> -------------------------------------------------------
    private AroonOscillator(final AroonOscillatorSettings settings) {
        super(settings);
        final QuoteSource quotes = settings.getChartData().getQuoteSource();
        this.tempAroonUp        = quotes.getQuote(this, null);
        this.tempAroonDown      = quotes.getQuote(this, null);
        this.main               = quotes.getQuote(this, AroonOscillatorProperty.getInstance().getOutputSeriesProperty(AroonOscillatorProperty.OUTPUT_SERIES_MAIN));
        // Registering main under its own series code is what makes it reachable by code through
        // the superclass map.
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }
    //-- </CONSTRUCTORS> ------------------------------------------------------
    
    
    
    
    //-- IMPLEMENTING STUDYDATA -----------------------------------------------
    @Override
    public final DoubleSeries getTimeStamps() {
        // Timestamps come from the parent study named in the settings, so the oscillator shares
        // that study's time axis rather than keeping one of its own.
        return ((AroonOscillatorSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Emptiness is judged by main alone; the two temporary series are not consulted.
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        final AroonOscillatorSettings settings = (AroonOscillatorSettings) getSettings();
        // Full recompute from the settings' highs, lows and period into all three owned series, in
        // the order the six-argument compute expects.
        StudyAlgorithm.AROONOSC.compute(settings.getSourceHighs(), settings.getSourceLows(), settings.getPeriod(), this.tempAroonUp, this.tempAroonDown, this.main);
    }

    @Override
    public void release() {
        // Removes this study's settings key from the shared cache, so a later getInstance with
        // equal settings builds a fresh instance. The series themselves are not cleared here.
        INSTANCES_CACHE.remove((AroonOscillatorSettings) getSettings());
    }

    @Override
    public void updateData(final boolean updateLastData) {
        final AroonOscillatorSettings settings = (AroonOscillatorSettings) getSettings();
        // Incremental step: only index 0 is recomputed. updateLastData is passed as the last flag,
        // which chooses between appending and adding the value.
        StudyAlgorithm.AROONOSC.compute(settings.getSourceHighs(), settings.getSourceLows(), settings.getPeriod(), this.tempAroonUp, this.tempAroonDown, this.main, 0, updateLastData);
    }

    @Override
    public void clearData() {
        this.tempAroonDown.clear();
        this.tempAroonUp.clear();
        this.main.clear();
    }
    //-- IMPLEMENTING STUDYDATA -----------------------------------------------
    
    
    
    
    //-- <GETTERS> -------------------------------------------------------------
    public final DoubleSeries getMain() {
        return this.main;
    }
    //-- </GETTERS> ------------------------------------------------------------
    
    
}
