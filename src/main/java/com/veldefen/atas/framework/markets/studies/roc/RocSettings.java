/*
 * Holds and validates the ROC inputs: the period and the closes series. Both constructors end in
 * the map-based one. It passes the maps to StudyDataSettings, then reads the values back and
 * throws IllegalArgumentException when either is missing. The input-map getters rebuild new maps
 * from the validated fields, so they report exactly what was accepted.
 */
package com.veldefen.atas.framework.markets.studies.roc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class RocSettings extends StudyDataSettings {

    private final int period;
    private final DoubleSeries sourceCloses;

    public RocSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(RocProperty.getInstance(), inputParameters, inputSeries);

        Integer i;

        // Read through the property, which knows the parameter name and is asked for an Integer.
        i = RocProperty.getInstance().getParameterValue(RocProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

        if (i == null) {
            throw new IllegalArgumentException("No value for paramer: " + RocProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
                    + RocProperty.getInstance().getStudyCode());
        }

        // Unboxing is safe only because of the null check above.
        period = i;

        // The closes series is keyed by the name the property declares for its input series.
        sourceCloses = inputSeries.get(RocProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + RocProperty.INPUT_SERIES_CLOSES + " specified for study: "
                    + RocProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Shared by the convenience constructor and getInputParameters so both use the same key; the
     * int is boxed to Integer.
     */
    private final static Map<String, Object> buildInputParameters(final int period) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put(RocProperty.INPUT_PARAMETER_PERIOD, period);
        return map;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();
        map.put(RocProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return map;
    }

    public RocSettings(final int period, final DoubleSeries sourceCloses) {
        this(buildInputParameters(period), buildInputSeries(sourceCloses));
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Each call returns a new map, so changing it does not alter these settings.
        return buildInputParameters(getPeriod());
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(getSourceCloses());
    }

    public static final RocSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        // Builds a new object on every call; nothing is cached here.
        return new RocSettings(inputParameters, inputSeries);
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
        return StudyAlgorithm.ROC.getSourceMinimumPoints(period);
    }

}
