package com.veldefen.atas.framework.markets.studies.zs;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Immutable after construction. A missing period, deviation or close series fails with
 * IllegalArgumentException.
 */
public class ZsSettings extends StudyDataSettings {
    private final int period;
    private final double deviation;
    private final DoubleSeries sourceCloses;

    /**
     * Creates new instance of settings for a ZS Study with data and parameters.
     *
     * @param parameters Parameters map
     * @param series     Input series map
     */
    public ZsSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        // Java requires super() to come first. The fields below are then read from the same maps.
        super(ZsProperty.getInstance(), parameters, series);

        // Parameter: period
        Integer period = ZsProperty.getInstance().getParameterValue(ZsProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        // A null result means the parameter is missing. The check must come before the unboxing on
        // the next assignment, which would otherwise throw a NullPointerException.
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " + ZsProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + ZsProperty.getInstance().getStudyCode());
        }
        this.period = period;

        // Parameter: deviation
        Double deviation = ZsProperty.getInstance().getParameterValue(ZsProperty.INPUT_PARAMETER_DEVIATION, parameters, Double.class);
        if (deviation == null) {
            throw new IllegalArgumentException("No value for paramer: " + ZsProperty.INPUT_PARAMETER_DEVIATION + " specified for study: " + ZsProperty.getInstance().getStudyCode());
        }
        this.deviation = deviation;

        // Series: source
        sourceCloses = series.get(ZsProperty.INPUT_SERIES_CLOSES);
        // An absent key and a null value are treated the same.
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + ZsProperty.INPUT_SERIES_CLOSES + " specified for study: " + ZsProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Build parameters map.
     *
     * @param period    Period parameter
     * @param deviation Deviation parameter
     * @return Parameters map
     */
    private static final Map<String, Object> buildInputParameters(int period, double deviation) {
        // A new map on every call, so changes to a returned map never reach these settings.
        Map<String, Object> result = new HashMap<String, Object>();

        // The explicit boxing keeps the stored types matching the Integer.class and Double.class
        // lookups in the constructor.
        result.put(ZsProperty.INPUT_PARAMETER_PERIOD, (Integer) period);
        result.put(ZsProperty.INPUT_PARAMETER_DEVIATION, (Double) deviation);

        return result;
    }

    /**
     * Build input series map.
     *
     * @param sourceCloses Source data for study
     * @return Input series map
     */
    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

        result.put(ZsProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return result;
    }

    /**
     * Creates new {@link com.veldefen.atas.framework.markets.studies.zs.ZsSettings} instance.
     *
     * @param parameters Parameters map
     * @param series     Input series map
     * @return Settings instance
     */
    public static final ZsSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        // Always a new instance. No caching happens here.
        return new ZsSettings(parameters, series);
    }

    /**
     * Creates new settings for parameters.
     *
     * @param period    Period parameter
     * @param deviation Deviation parameter
     * @param source    Source to perform calculations
     */
    public ZsSettings(int period, double deviation, DoubleSeries source) {
        // Goes through the map constructor, so validation and super() see the same maps.
        this(buildInputParameters(period, deviation), buildInputSeries(source));
    }

    public final double getDeviation() {
        return deviation;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Rebuilt from the fields, so extra entries passed to the constructor are not returned.
        return buildInputParameters(period, deviation);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return period;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the algorithm, so the minimum stays in step with the computation.
        return StudyAlgorithm.ZS.getSourceMinimumPoints(period);
    }
}
