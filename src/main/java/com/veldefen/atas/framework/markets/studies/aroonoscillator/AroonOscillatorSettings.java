/*
 * Holds and validates the inputs of one Aroon oscillator study: an integer period plus high and
 * low source series. Both constructors end in the map-based one. It hands the maps to
 * StudyDataSettings, then extracts each value by the codes from AroonOscillatorProperty, throwing
 * IllegalArgumentException for anything missing. The maps returned later are rebuilt from the
 * stored fields, and the minimum point count comes from StudyAlgorithm.AROON for the period.
 */
package com.veldefen.atas.framework.markets.studies.aroonoscillator;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class AroonOscillatorSettings extends StudyDataSettings {
    
    
    //-- <IMPORTANT PROPERTIES> -----------------------------------------------
    private final int period;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    //-- </IMPORTANT PROPERTIES> ----------------------------------------------
    
    
    
    
    //-- <CONSTRUCTORS> -------------------------------------------------------
    public AroonOscillatorSettings(final Map<String, Object> params, final Map<String, DoubleSeries> inputs) {
        super(AroonOscillatorProperty.getInstance(), params, inputs);
        // The parameter is requested as Integer; a map built by the int constructor holds an
        // autoboxed Integer under the period code.
        final Integer tempPeriod = AroonOscillatorProperty.getInstance().getParameterValue(AroonOscillatorProperty.INPUT_PARAMETER_PERIOD, params, Integer.class);
        // A null lookup result aborts construction, naming both the parameter and the study code.
        // The superclass has already received the maps by this point.
        if (tempPeriod == null) throw new IllegalArgumentException("No value for paramer: " + AroonOscillatorProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + AroonOscillatorProperty.getInstance().getStudyCode());
        this.period = tempPeriod;
        // Each series is checked right after its lookup, so a map lacking both series reports
        // highs first.
        this.sourceHighs   = inputs.get(AroonOscillatorProperty.INPUT_SERIES_HIGHS);     if (this.sourceHighs == null) throw new IllegalArgumentException("No series: " + AroonOscillatorProperty.INPUT_SERIES_HIGHS + " specified for study: " + AroonOscillatorProperty.getInstance().getStudyCode());
        this.sourceLows    = inputs.get(AroonOscillatorProperty.INPUT_SERIES_LOWS);     if (this.sourceLows == null) throw new IllegalArgumentException("No series: " + AroonOscillatorProperty.INPUT_SERIES_LOWS + " specified for study: " + AroonOscillatorProperty.getInstance().getStudyCode());
    }
    
    public AroonOscillatorSettings(final int period, final DoubleSeries high, final DoubleSeries low) {
        // Wraps the arguments in fresh maps so that all validation stays in the map-based
        // constructor; null series passed here fail its checks.
        this(buildInputParameters(period), buildInputSeries(high, low));
    }
    //-- <CONSTRUCTORS> -------------------------------------------------------
    
    
    
    
    //-- <STATIC METHODS> -----------------------------------------------------
    private static final Map<String, Object> buildInputParameters(final int period) {
        final Map<String, Object> ret = new HashMap<String, Object>();
        // put autoboxes the int period to Integer, which matches the Integer.class lookup in the
        // constructor.
        ret.put(AroonOscillatorProperty.INPUT_PARAMETER_PERIOD, period);
        return ret;
    }
    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries high, final DoubleSeries low) {
        final Map<String, DoubleSeries> ret = new HashMap<String, DoubleSeries>();
        ret.put(AroonOscillatorProperty.INPUT_SERIES_HIGHS, high);
        ret.put(AroonOscillatorProperty.INPUT_SERIES_LOWS, low);
        return ret;
    }
    public static final AroonOscillatorSettings getInstance(final Map<String, Object> params, final Map<String, DoubleSeries> inputs) {
        // Constructs a new object on every call; earlier settings are never reused.
        return new AroonOscillatorSettings(params, inputs);
    }
    //-- <STATIC METHODS> -----------------------------------------------------
    
    
    
    
    //-- IMPLEMENTING STUDYDATASETTINGS ---------------------------------------
    @Override
    public final Map<String, Object> getInputParameters() {
        // Each call builds a new HashMap from the stored field, so changes to the returned map do
        // not reach these settings.
        return buildInputParameters(this.period);
    }
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceHighs, this.sourceLows);
    }
    //-- IMPLEMENTING STUDYDATASETTINGS ---------------------------------------
    
    
    
    
    //-- BUILDING STUDY DATA --------------------------------------------------
    @Override
    public int getSourceMinimumPoints() {
        // Uses the same AROON minimum as AroonOscillatorAlgo, so the settings and the algorithm
        // agree on how much history a given period needs.
        return StudyAlgorithm.AROON.getSourceMinimumPoints(this.period);
    }
    //-- BUILDING STUDY DATA --------------------------------------------------
    
    
    
    
    //-- <SETTINGS ACCESSORS> -------------------------------------------------
    @Override
    public final int getPeriod() {
        // Overrides a superclass accessor, so code that holds only a StudyDataSettings can still
        // read the period.
        return this.period;
    }
    public final DoubleSeries getSourceHighs() {
        return this.sourceHighs;
    }
    public final DoubleSeries getSourceLows() {
        return this.sourceLows;
    }
    //-- </SETTINGS ACCESSORS> ------------------------------------------------
    
    
}
