/*
 * Carries the validated inputs of one zero-lag moving average study: a period, a correction factor
 * and a closes series, either parsed from generic maps or built from typed values. Both
 * constructors go through the same checks, which run in the order period, factor, closes and throw
 * IllegalArgumentException at the first missing one. The map getters rebuild fresh maps from the
 * fields, in the same shape the map constructor accepts.
 */
package com.veldefen.atas.framework.markets.studies.zlma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class ZlmaSettings extends StudyDataSettings {
    
    private final int period;
    private final double correctionFactor;
    private final DoubleSeries sourceCloses;
    
    public ZlmaSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        super(ZlmaProperty.getInstance(), parameters, series);
        Integer period = ZlmaProperty.getInstance().getParameterValue(ZlmaProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " +ZlmaProperty.INPUT_PARAMETER_PERIOD +" specified for study: " +ZlmaProperty.getInstance().getStudyCode());
        }
        this.period = period;
        // Checked after period, so a map lacking both reports only the period.
        Double factor = ZlmaProperty.getInstance().getParameterValue(ZlmaProperty.INPUT_PARAMETER_CORRECTION_FACTOR, parameters, Double.class);
        if (factor == null) {
            throw new IllegalArgumentException("No value for paramer: " +ZlmaProperty.INPUT_PARAMETER_CORRECTION_FACTOR +" specified for study: " +ZlmaProperty.getInstance().getStudyCode());
        }
        this.correctionFactor = factor;
        // Closes are taken straight from the series map, not through the property lookup used for
        // parameters.
        this.sourceCloses = series.get(ZlmaProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " +ZlmaProperty.INPUT_SERIES_CLOSES +" specified for study: " +ZlmaProperty.getInstance().getStudyCode());
        }
    } 
    
    /**
     * Delegates to the map constructor, so typed values face the same checks.
     */
    public ZlmaSettings(int period, double correctionFactor, DoubleSeries sourceCloses) {
        this(
                ZlmaSettings.buildInputParameters(period, correctionFactor), 
                ZlmaSettings.buildInputSeries(sourceCloses));
    }
    
    /**
     * Autoboxes period to Integer and correctionFactor to Double, the types the map constructor
     * reads back.
     */
    private final static Map<String, Object> buildInputParameters(int period, double correctionFactor) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(ZlmaProperty.INPUT_PARAMETER_PERIOD, period);
        parameters.put(ZlmaProperty.INPUT_PARAMETER_CORRECTION_FACTOR, correctionFactor);
        return parameters;
    }
    
    private final static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        series.put(ZlmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return series;
    }

    
    public static final ZlmaSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        return new ZlmaSettings(parameters, series);
    }
    
    @Override
    public int getSourceMinimumPoints() {
        return StudyAlgorithm.ZLMA.getSourceMinimumPoints(this.period);
    }

    @Override
    public final int getPeriod() {
        return this.period;
    }
    
    public final double getCorrectionFactor() {
        return this.correctionFactor;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Builds a new HashMap each call, so changes by the caller do not reach this object.
        return buildInputParameters(this.period, this.correctionFactor);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceCloses);
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

}
