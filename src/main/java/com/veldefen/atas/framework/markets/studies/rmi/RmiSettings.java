/*
 * Holds and validates the RMI inputs: period, momentum period and the closes series. Both
 * constructors end in the map-based one. It passes the maps to StudyDataSettings, then reads each
 * value back and throws IllegalArgumentException when one is missing. getInputParameters and
 * getInputSeries rebuild new maps from the validated fields, so they report exactly what was
 * accepted.
 */
package com.veldefen.atas.framework.markets.studies.rmi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class RmiSettings extends StudyDataSettings {

    private final int period;
    private final int momentumPeriod;
    private final DoubleSeries sourceCloses;

    public RmiSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(RmiProperty.getInstance(), inputParameters, inputSeries);
        Integer i;

        // Read through the property, which knows the parameter name and is asked for an Integer.
        i = RmiProperty.getInstance().getParameterValue(RmiProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

        if (i == null) {
            throw new IllegalArgumentException("No value for paramer: " + RmiProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
                    + RmiProperty.getInstance().getStudyCode());
        }

        // Unboxing is safe only because of the null check above; a missing value would otherwise
        // end in a NullPointerException here.
        period = i;

        i = RmiProperty.getInstance().getParameterValue(RmiProperty.INPUT_PARAMETER_MOMENTUM_PERIOD, inputParameters, Integer.class);
        
        if (i == null) {
            throw new IllegalArgumentException("No value for paramer: " + RmiProperty.INPUT_PARAMETER_MOMENTUM_PERIOD + " specified for study: "
                    + RmiProperty.getInstance().getStudyCode());
        }
               
        momentumPeriod = i;

        // The closes series is keyed by the same name the property declares for its input series.
        sourceCloses = inputSeries.get(RmiProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + RmiProperty.INPUT_SERIES_CLOSES + " specified for study: "
                    + RmiProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Shared by the convenience constructor and getInputParameters so both use the same keys; the
     * ints are boxed to Integer.
     */
    private final static Map<String, Object> buildInputParameters(final int period, final int momentumPeriod) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put(RmiProperty.INPUT_PARAMETER_PERIOD, period);
        map.put(RmiProperty.INPUT_PARAMETER_MOMENTUM_PERIOD, momentumPeriod);
        return map;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();
        map.put(RmiProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return map;
    }

    public RmiSettings(final int period, final int momentumPeriod, final DoubleSeries sourceCloses) {
        this(buildInputParameters(period, momentumPeriod), buildInputSeries(sourceCloses));
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Each call returns a new map, so changing it does not alter these settings.
        return buildInputParameters(getPeriod(), getMomentumPeriod());
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(getSourceCloses());
    }

    public static final RmiSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        // Builds a new object on every call; nothing is cached here.
        return new RmiSettings(inputParameters, inputSeries);
    }

    /**
     * @return the momentumPeriod
     */
    public final int getMomentumPeriod() {
        return momentumPeriod;
    }
    
    /**
     * @return the period
     */
    @Override
    public final int getPeriod() {
        return period;
    }
    
    /**
     * @return the sourceCloses
     */
    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the algorithm so settings and computation agree on the minimum number of
        // closes.
        return StudyAlgorithm.RMI.getSourceMinimumPoints(period);
    }

}
