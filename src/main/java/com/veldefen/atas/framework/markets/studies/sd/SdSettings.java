/*
 * Holds and checks the inputs of one study instance: the period, the multiplier and the closes
 * series. Values arrive either as maps keyed by SdProperty names or as typed arguments that are
 * first packed into such maps, so both paths run the same checks and throw
 * IllegalArgumentException when anything is absent. getInputParameters and getInputSeries rebuild
 * fresh maps from the fields, using the same keys the constructor reads.
 */
package com.veldefen.atas.framework.markets.studies.sd;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class SdSettings extends StudyDataSettings {
    public SdSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
        // The superclass receives the raw maps before any check here, so a missing value is
        // reported only after it has run.
        super(SdProperty.getInstance(), parameters, series);
        final Integer period = SdProperty.getInstance().getParameterValue(SdProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " + SdProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + SdProperty.getInstance().getStudyCode());
        }
        this.period = period;

        final Double standardDeviation = SdProperty.getInstance().getParameterValue(SdProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS, parameters, Double.class);
        if (standardDeviation == null) {
            throw new IllegalArgumentException("No value for paramer: " + SdProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS + " specified for study: " + SdProperty.getInstance().getStudyCode());
        }
        this.standardDeviation = standardDeviation;

        // The closes series is taken straight from the map by key, and a null entry counts as
        // missing.
        this.sourceCloses = series.get(SdProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + SdProperty.INPUT_SERIES_CLOSES + " specified for study: " + SdProperty.getInstance().getStudyCode());
        }
    }

    private final int period;
    private final double standardDeviation;

    private final DoubleSeries sourceCloses;


    private static final Map<String, Object> buildInputParameters(final int period, final double standardDeviation) {
        final Map<String, Object> result = new HashMap<String, Object>();
        // Autoboxing stores period as Integer and the multiplier as Double, the same types the
        // constructor requests from getParameterValue, so a map built here passes those lookups.
        result.put(SdProperty.INPUT_PARAMETER_PERIOD, period);
        result.put(SdProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS, standardDeviation);
        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes) {
        final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
        result.put(SdProperty.INPUT_SERIES_CLOSES, closes);
        return result;
    }

    public SdSettings(final int period, final double standardDeviation, final DoubleSeries closes) {
        this(buildInputParameters(period, standardDeviation), buildInputSeries(closes));
    }

    /**
     * Builds a new object on every call; nothing is cached here.
     */
    public static final SdSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
        return new SdSettings(parameters, series);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters(this.period, this.standardDeviation);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceCloses);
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
        return StudyAlgorithm.SD.getSourceMinimumPoints(this.period);
    }

    public final double getStandardDeviation() {
        return standardDeviation;
    }
}
