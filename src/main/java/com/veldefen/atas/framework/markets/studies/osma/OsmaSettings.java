/*
 * OsmaSettings turns a parameter map and a series map into checked final fields: firstPeriod,
 * secondPeriod and the closes series. Each missing value raises an IllegalArgumentException naming
 * the key and the study code. The three-argument constructor builds both maps and goes through the
 * same checks. getInputParameters and getInputSeries return new maps rebuilt from the fields, and
 * getSourceMinimumPoints defers to StudyAlgorithm.OSMA.
 */
package com.veldefen.atas.framework.markets.studies.osma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class OsmaSettings extends StudyDataSettings {
    
    /**
     * Final and set only in the map constructor, after their checks pass.
     */
    private final int              firstPeriod;
    private final int              secondPeriod;
    private final DoubleSeries     sourceCloses;

    public OsmaSettings (
            final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        
        // The raw maps reach the base class before the checks below run.
        super(OsmaProperty.getInstance(), inputParameters, inputSeries);
        
        // A null return is treated as a missing parameter.
        final Integer firstPeriodParameter = OsmaProperty.getInstance().getParameterValue(OsmaProperty.INPUT_PARAMETER_FIRST_PERIOD, inputParameters, Integer.class);
        if (firstPeriodParameter == null) {
            throw new IllegalArgumentException("No value for paramer: " + OsmaProperty.INPUT_PARAMETER_FIRST_PERIOD + " specified for study: " + OsmaProperty.getInstance().getStudyCode());
        }
        // Unboxing comes after the null check, so it cannot throw NullPointerException.
        this.firstPeriod = firstPeriodParameter;
        
        final Integer secondPeriodParameter = OsmaProperty.getInstance().getParameterValue(OsmaProperty.INPUT_PARAMETER_SECOND_PERIOD, inputParameters, Integer.class);
        if (secondPeriodParameter == null) {
            throw new IllegalArgumentException("No value for paramer: " + OsmaProperty.INPUT_PARAMETER_SECOND_PERIOD + " specified for study: " + OsmaProperty.getInstance().getStudyCode());
        }

        this.secondPeriod = secondPeriodParameter;

        // Read straight from the map by key, not through the property.
        final DoubleSeries inputCloses = inputSeries.get(OsmaProperty.INPUT_SERIES_CLOSES);
        if (inputCloses == null) {
            throw new IllegalArgumentException("No series: " + OsmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + OsmaProperty.getInstance().getStudyCode());
        }

        this.sourceCloses = inputCloses;
    }
    
    public OsmaSettings (
            final int              firstPeriod,
            final int              secondPeriod,
            final DoubleSeries     sourceCloses) {

        // Routing through the map constructor keeps one set of checks for both entry points.
        this(buildInputParameters(firstPeriod, secondPeriod), buildInputSeries(sourceCloses));
    }
    
    private static final Map<String, Object> buildInputParameters(
            final int              firstPeriod,
            final int              secondPeriod) {
        // A new map per call, so callers cannot change the settings through it.
        Map<String, Object> result = new HashMap<String, Object>();
        
        result.put(OsmaProperty.INPUT_PARAMETER_FIRST_PERIOD, firstPeriod);
        result.put(OsmaProperty.INPUT_PARAMETER_SECOND_PERIOD, secondPeriod);
        
        return result;
    }
    
    private static final Map<String, DoubleSeries> buildInputSeries(
            final DoubleSeries sourceCloses) {
        Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
        
        result.put(OsmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
        
        return result;
    }

    public static final OsmaSettings getInstance(
            final Map<String, Object>      inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        
        // Always a new object; sharing of study instances is done by Osma's cache.
        return new OsmaSettings(inputParameters, inputSeries);
    }
    
    public final int getFirstPeriod() {
        return firstPeriod;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Rebuilt from the fields, so keys other than the two periods are not kept.
        return buildInputParameters(firstPeriod, secondPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    public final int getSecondPeriod() {
        return secondPeriod;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Example: periods 12 and 26 give 38.
        return StudyAlgorithm.OSMA.getSourceMinimumPoints(firstPeriod, secondPeriod);
    }

}
