/*
 * Validated ATR settings: a period plus high, low and close series taken from generic parameter
 * and series maps. The map constructor first hands both maps to StudyDataSettings, then extracts
 * each value and rejects a missing one with IllegalArgumentException. The typed constructor builds
 * those maps itself. getInputParameters and getInputSeries rebuild fresh maps from the stored
 * fields, so they mirror what was validated.
 */
package com.veldefen.atas.framework.markets.studies.atr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Settings for average true range algorithm.
 * 
 * @see AtrProperty
 */
public class AtrSettings extends StudyDataSettings {

    private final int period;

    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;

    public AtrSettings(Map<String, Object> params, Map<String, DoubleSeries> inputSeries) {
        super(AtrProperty.getInstance(), params, inputSeries);

        Integer periodValue = AtrProperty.getInstance()
            .getParameterValue(AtrProperty.INPUT_PARAMETER_PERIOD, params, Integer.class);
        // Rejecting null here comes before unboxing into the int field, which would otherwise
        // throw a NullPointerException.
        if (periodValue == null) {
            throw new IllegalArgumentException("No value for paramer: " + AtrProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
                + AtrProperty.getInstance().getStudyCode());
        }
        this.period = periodValue;

        // Series are checked in the order highs, lows, closes, so only the first missing one is
        // reported.
        sourceHighs = inputSeries.get(AtrProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + AtrProperty.INPUT_SERIES_HIGHS + " specified for study: "
                + AtrProperty.getInstance().getStudyCode());
        }
        sourceLows = inputSeries.get(AtrProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + AtrProperty.INPUT_SERIES_LOWS + " specified for study: "
                + AtrProperty.getInstance().getStudyCode());
        }
        sourceCloses = inputSeries.get(AtrProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + AtrProperty.INPUT_SERIES_CLOSES + " specified for study: "
                + AtrProperty.getInstance().getStudyCode());
        }
    }

    public AtrSettings(int period, DoubleSeries closes, DoubleSeries highs, DoubleSeries lows) {
        // For example, period 14 becomes the map {period=14}, with the int boxed to Integer to
        // match the Integer lookup in the map constructor.
        this(buildInputParameters(period), buildInputSeries(closes, highs, lows));
    }

    private static final Map<String, Object> buildInputParameters(int period) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(AtrProperty.INPUT_PARAMETER_PERIOD, period);
        return params;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes, DoubleSeries highs,
        DoubleSeries lows) {
        Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        series.put(AtrProperty.INPUT_SERIES_HIGHS, highs);
        series.put(AtrProperty.INPUT_SERIES_LOWS, lows);
        series.put(AtrProperty.INPUT_SERIES_CLOSES, closes);
        return series;
    }

    public static final AtrSettings getInstance(Map<String, Object> params, Map<String, DoubleSeries> inputSeries) {
        return new AtrSettings(params, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Builds a new map on every call, so a caller changing it does not alter these settings.
        return AtrSettings.buildInputParameters(period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return AtrSettings.buildInputSeries(sourceCloses, sourceHighs, sourceLows);
    }

    @Override
    public final int getPeriod() {
        return period;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    public final DoubleSeries getSourceHighs() {
        return sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
        return sourceLows;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the ATR algorithm, which returns the period itself.
        return StudyAlgorithm.ATR.getSourceMinimumPoints(period);
    }
}
