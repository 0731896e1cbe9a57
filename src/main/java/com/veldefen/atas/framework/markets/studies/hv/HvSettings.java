/*
 * Holds the period and the closes series for one study instance computed by StudyAlgorithm.HV;
 * both are checked at construction and never change afterwards. Both constructors end in the map
 * form, which throws IllegalArgumentException when the period parameter or the closes series is
 * missing. The int form first wraps its arguments into maps. getInputParameters and getInputSeries
 * rebuild fresh maps from the fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.hv;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class HvSettings extends StudyDataSettings {
    public HvSettings(
        final Map<String, Object> params,
        final Map<String, DoubleSeries> series) {
        // The superclass receives the maps before either value is checked.
        super(HvProperty.getInstance(), params, series);
        
        final Integer paramName_period = HvProperty.getInstance().getParameterValue(HvProperty.INPUT_PARAMETER_PERIOD, params, Integer.class);
        if (paramName_period == null) {
            // The period is checked before the series, so when both are missing the message names
            // the period.
            throw new IllegalArgumentException("No value for paramer: " + HvProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + HvProperty.getInstance().getStudyCode());
        }
        this.period = paramName_period;
        
        final DoubleSeries inputName_closes = series.get(HvProperty.INPUT_SERIES_CLOSES);
        if (inputName_closes == null) {
            throw new IllegalArgumentException("No series: " + HvProperty.INPUT_SERIES_CLOSES + " specified for study: " + HvProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = inputName_closes;
    }
    public HvSettings(
        final int paramIn,
        final DoubleSeries inputSeriesIn) {
        this(buildInputParameters(paramIn), buildInputSeries(inputSeriesIn));
    }
    
    private static final Map<String, Object> buildInputParameters(
        final int period) {
        final Map<String, Object> tmp = new HashMap<String, Object>();
        tmp.put(HvProperty.INPUT_PARAMETER_PERIOD, period);
        return tmp;
    }
    private static final Map<String, DoubleSeries> buildInputSeries(
        final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> tmp = new HashMap<String, DoubleSeries>();
        tmp.put(HvProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return tmp;
    }
    
    /**
     * Builds a new object on every call; nothing is cached here.
     */
    public static final HvSettings getInstance(
        final Map<String, Object> params,
        final Map<String, DoubleSeries> series) {
        return new HvSettings(params, series);
    }
    
    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new map on each call, so changes a caller makes to it do not reach the period
        // field.
        return buildInputParameters(period);
    }
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }
    
    //params:
    private final int period;
    
    //series:
    private final DoubleSeries sourceCloses;
    
    @Override
    public final int getPeriod() {
        return period;
    }
    
    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }
    
    @Override
    public int getSourceMinimumPoints() {
        // Calls getRequiredPoints rather than getSourceMinimumPoints on StudyAlgorithm.HV; in
        // HvAlgo both return period + 1.
        return StudyAlgorithm.HV.getRequiredPoints(
            period);
    }
}
