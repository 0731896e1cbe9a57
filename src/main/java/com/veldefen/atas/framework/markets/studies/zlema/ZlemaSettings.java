/*
 * Carries the validated inputs of one zero-lag EMA study, a period and a closes series, either
 * parsed from generic parameter and series maps or built from typed values. Both constructors
 * share one validation path, throwing IllegalArgumentException when either input is missing. The
 * map getters rebuild fresh maps from the stored fields, in the same shape the map constructor
 * accepts.
 */
package com.veldefen.atas.framework.markets.studies.zlema;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class ZlemaSettings extends StudyDataSettings {
    
    private final int period;
    private final DoubleSeries sourceCloses;
    
    public ZlemaSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        super(ZlemaProperty.getInstance(), parameters, series);
        // Java requires the super call first, so the base class receives the raw maps before these
        // checks run.
        Integer period = ZlemaProperty.getInstance().getParameterValue(ZlemaProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " +ZlemaProperty.INPUT_PARAMETER_PERIOD +" specified for study: " +ZlemaProperty.getInstance().getStudyCode());
        }
        this.period = period;
        this.sourceCloses = series.get(ZlemaProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " +ZlemaProperty.INPUT_SERIES_CLOSES +" specified for study: " +ZlemaProperty.getInstance().getStudyCode());
        }
    } 
    
    public ZlemaSettings(int period, DoubleSeries sourceCloses) {
        // Wraps the typed values in maps under the property keys and delegates, so they pass the
        // same checks; period is autoboxed to the Integer type read back above.
        this(ZlemaSettings.buildInputParameters(period), ZlemaSettings.buildInputSeries(sourceCloses));
    }
    
    private final static Map<String, Object> buildInputParameters(int period) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(ZlemaProperty.INPUT_PARAMETER_PERIOD, period);
        return parameters;
    }
    
    private final static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        series.put(ZlemaProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return series;
    }

    
    public static final ZlemaSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        return new ZlemaSettings(parameters, series);
    }
    
    @Override
    public int getSourceMinimumPoints() {
        return StudyAlgorithm.ZLEMA.getSourceMinimumPoints(this.period);
    }

    @Override
    public final int getPeriod() {
        return this.period;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new HashMap each call, so callers may change it without affecting this object.
        return buildInputParameters(this.period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceCloses);
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

}
