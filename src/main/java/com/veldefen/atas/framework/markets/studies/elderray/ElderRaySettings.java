/*
 * Carries one Elder Ray configuration: the period and the high, low and close series. Both
 * constructors end in the map-based one. It passes the maps to the superclass, then reads and
 * checks the period, the closes, the highs and the lows in that order. The first one missing
 * raises IllegalArgumentException. ElderRay and ElderRayAlgo read these values through the
 * getters. getInputParameters and getInputSeries build new maps from the fields on each call, so
 * changing a returned map leaves the settings unchanged.
 */
package com.veldefen.atas.framework.markets.studies.elderray;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Settings for Elder Ray (ER) Study.
 */
public class ElderRaySettings extends StudyDataSettings {

    private final int period;

    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;

    /**
     * Creates settings of the indicator
     */
    public ElderRaySettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(ElderRayProperty.getInstance(), inputParameters, inputSeries);

        // The period is checked first, so a map that lacks it fails before any series is looked
        // up.
        final Integer value = ElderRayProperty.getInstance().getParameterValue(
                ElderRayProperty.INPUT_PARAMETER_PERIOD,
                inputParameters,
                Integer.class);
        if (value == null) {
            throw new IllegalArgumentException("No value for paramer: " +
                    ElderRayProperty.INPUT_PARAMETER_PERIOD +
                    " specified for study: " +
                    ElderRayProperty.getInstance().getStudyCode());
        }
        this.period = value.intValue();

        // Closes are checked before highs and lows, which differs from the typed constructor's
        // argument order; a map missing several series reports the closes first.
        this.sourceCloses = inputSeries.get(ElderRayProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " +
                    ElderRayProperty.INPUT_SERIES_CLOSES +
                    " specified for study: " +
                    ElderRayProperty.getInstance().getStudyCode());
        }

        this.sourceHighs = inputSeries.get(ElderRayProperty.INPUT_SERIES_HIGHS);
        if (this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: " +
                    ElderRayProperty.INPUT_SERIES_HIGHS +
                    " specified for study: " +
                    ElderRayProperty.getInstance().getStudyCode());
        }

        this.sourceLows = inputSeries.get(ElderRayProperty.INPUT_SERIES_LOWS);
        if (this.sourceLows == null) {
            throw new IllegalArgumentException("No series: " +
                    ElderRayProperty.INPUT_SERIES_LOWS +
                    " specified for study: " +
                    ElderRayProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Creates settings of the indicator
     */
    public ElderRaySettings(int period, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
        // The typed arguments are wrapped in new maps so that both constructors go through the
        // same checks.
        this(ElderRaySettings.buildInputParameters(period),
                buildInputSeries(sourceHighs, sourceLows, sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(int period) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();

        // period is autoboxed to an Integer, the type that the map constructor reads back.
        inputParameters.put(ElderRayProperty.INPUT_PARAMETER_PERIOD, period);

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows,
            DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(ElderRayProperty.INPUT_SERIES_HIGHS, sourceHighs);
        inputSeries.put(ElderRayProperty.INPUT_SERIES_LOWS, sourceLows);
        inputSeries.put(ElderRayProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return inputSeries;
    }

    /**
     * Gets an instance of this {@link ElderRaySettings}
     * type settings instance.
     */
    public static final ElderRaySettings getInstance(
            final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {

        return new ElderRaySettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map on each call, holding only period.
        return ElderRaySettings.buildInputParameters(this.period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // A new map on each call, holding the three series under their EftProperty-style input
        // keys from ElderRayProperty.
        return ElderRaySettings.buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return this.period;
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    public final DoubleSeries getSourceHighs() {
        return this.sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
        return this.sourceLows;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the algorithm, which returns period itself, for example 13 for the default.
        return StudyAlgorithm.ER.getSourceMinimumPoints(period);
    }

}
