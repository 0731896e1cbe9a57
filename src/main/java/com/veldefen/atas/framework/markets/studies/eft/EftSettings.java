/*
 * Carries one EFT configuration: the period and the high and low series. Both constructors end in
 * the map-based one. It passes the maps to the superclass, then reads and checks the period, the
 * highs and the lows in that order, and throws IllegalArgumentException for the first one missing.
 * Eft and EftAlgo read these values through the getters. getInputParameters and getInputSeries
 * rebuild maps from the fields on each call, so changing a returned map leaves the settings
 * unchanged.
 */
package com.veldefen.atas.framework.markets.studies.eft;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Settings for Ehlers Fisher Transform (EFT) Study.
 */
public class EftSettings extends StudyDataSettings {

    private final int period;

    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;

    /**
     * Creates settings of the indicator
     */
    public EftSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(EftProperty.getInstance(), inputParameters, inputSeries);

        // An Integer is requested; a null result stops construction before any series is looked
        // up.
        final Integer value = EftProperty.getInstance().getParameterValue(
                EftProperty.INPUT_PARAMETER_PERIOD,
                inputParameters,
                Integer.class);
        if (value == null) {
            throw new IllegalArgumentException("No value for paramer: " +
                    EftProperty.INPUT_PARAMETER_PERIOD +
                    " specified for study: " +
                    EftProperty.getInstance().getStudyCode());
        }
        this.period = value.intValue();

        // Series are looked up by the input keys defined in EftProperty.
        this.sourceHighs = inputSeries.get(EftProperty.INPUT_SERIES_HIGHS);
        if (this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: " +
                    EftProperty.INPUT_SERIES_HIGHS +
                    " specified for study: " +
                    EftProperty.getInstance().getStudyCode());
        }

        this.sourceLows = inputSeries.get(EftProperty.INPUT_SERIES_LOWS);
        if (this.sourceLows == null) {
            throw new IllegalArgumentException("No series: " +
                    EftProperty.INPUT_SERIES_LOWS +
                    " specified for study: " +
                    EftProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Creates settings of the indicator
     */
    public EftSettings(int period, DoubleSeries hightsSeries, DoubleSeries lows) {
        // The typed arguments are wrapped in new maps so that both constructors go through the
        // same checks.
        this(EftSettings.buildInputParameters(period), buildInputSeries(hightsSeries, lows));
    }

    private static final Map<String, Object> buildInputParameters(int period) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();

        // period is autoboxed to an Integer, the type that the map constructor reads back.
        inputParameters.put(EftProperty.INPUT_PARAMETER_PERIOD, period);

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(EftProperty.INPUT_SERIES_HIGHS, sourceHighs);
        inputSeries.put(EftProperty.INPUT_SERIES_LOWS, sourceLows);

        return inputSeries;
    }

    /**
     * Gets an instance of this {@link EftSettings}
     * type settings instance.
     */
    public static final EftSettings getInstance(
            final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {

        return new EftSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map on each call, holding only period.
        return EftSettings.buildInputParameters(period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return EftSettings.buildInputSeries(sourceHighs, sourceLows);
    }

    @Override
    public final int getPeriod() {
        return period;
    }

    public final DoubleSeries getSourceHighs() {
        return sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
        return sourceLows;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the algorithm, which returns period itself, for example 14 for the default.
        return StudyAlgorithm.EFT.getSourceMinimumPoints(period);
    }

}
