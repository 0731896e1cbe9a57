/*
 * OscSettings turns a parameter map and a series map into checked final fields: longPeriod,
 * shortPeriod and the closes series. Each missing value raises an IllegalArgumentException naming
 * the key and the study code. A second constructor builds both maps from plain arguments and goes
 * through the same checks. getInputParameters and getInputSeries rebuild new maps from the fields,
 * and getSourceMinimumPoints defers to StudyAlgorithm.OSC.
 */
package com.veldefen.atas.framework.markets.studies.osc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class OscSettings extends StudyDataSettings {
    
    /**
     * Final and set only in the map constructor, after their checks pass.
     */
    private final int              longPeriod;
    private final int              shortPeriod;
    private final DoubleSeries     sourceCloses;
    

    public OscSettings (
            final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        
        // The raw maps go to the base class before they are checked, so a failing check still
        // throws after super has run.
        super(OscProperty.getInstance(), inputParameters, inputSeries);
        
        // A null return is treated as a missing parameter.
        final Integer longPeriodParameter = OscProperty.getInstance().getParameterValue(OscProperty.INPUT_PARAMETER_LONG_PERIOD, inputParameters, Integer.class);
        if (longPeriodParameter == null) {
            throw new IllegalArgumentException("No value for paramer: " + OscProperty.INPUT_PARAMETER_LONG_PERIOD + " specified for study: " + OscProperty.getInstance().getStudyCode());
        }
        // Unboxing is done only after the null check, so it cannot throw NullPointerException
        // here.
        this.longPeriod = longPeriodParameter;
        
        final Integer shortPeriodParameter = OscProperty.getInstance().getParameterValue(OscProperty.INPUT_PARAMETER_SHORT_PERIOD, inputParameters, Integer.class);
        if (shortPeriodParameter == null) {
            throw new IllegalArgumentException("No value for paramer: " + OscProperty.INPUT_PARAMETER_SHORT_PERIOD + " specified for study: " + OscProperty.getInstance().getStudyCode());
        }
        this.shortPeriod = shortPeriodParameter;
        
        // The closes series is read straight from the map by key, not through the property.
        final DoubleSeries inputCloses = inputSeries.get(OscProperty.INPUT_SERIES_CLOSES);
        if (inputCloses == null) {
            throw new IllegalArgumentException("No series: " + OscProperty.INPUT_SERIES_CLOSES + " specified for study: " + OscProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = inputCloses;
    }
    
    public OscSettings (
            final int              longPeriod,
            final int              shortPeriod,
            final DoubleSeries     sourceCloses) {

        // Ints are boxed into the maps and then read back by the map constructor, so both
        // constructors share one set of checks.
        this(buildInputParameters(longPeriod, shortPeriod), buildInputSeries(sourceCloses));
    }
    
    private static final Map<String, Object> buildInputParameters(
            final int              longPeriod,
            final int              shortPeriod) {
        // A new map on every call, so callers can change it without touching the settings.
        Map<String, Object> result = new HashMap<String, Object>();
        
        result.put(OscProperty.INPUT_PARAMETER_LONG_PERIOD, longPeriod);
        result.put(OscProperty.INPUT_PARAMETER_SHORT_PERIOD, shortPeriod);
        
        return result;
    }
    
    private static final Map<String, DoubleSeries> buildInputSeries(
            final DoubleSeries sourceCloses) {
        Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
        
        result.put(OscProperty.INPUT_SERIES_CLOSES, sourceCloses);
        
        return result;
    }
    
    public static final OscSettings getInstance(
            final Map<String, Object>      inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        
        // Creates a new object on every call; sharing of study instances happens in Osc's cache,
        // not here.
        return new OscSettings(inputParameters, inputSeries);
    }
    
    @Override
    public final Map<String, Object> getInputParameters() {
        // Rebuilt from the checked fields, so extra keys given to the constructor are not
        // returned.
        return buildInputParameters(longPeriod, shortPeriod);
    }
    
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    public final int getLongPeriod() {
        return longPeriod;
    }
    
    public final int getShortPeriod() {
        return shortPeriod;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Example: periods 28 and 14 give 28.
        return StudyAlgorithm.OSC.getSourceMinimumPoints(longPeriod, shortPeriod);
    }
}
