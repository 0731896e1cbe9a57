/*
 * Holds the input for one Vortex study: the period and the highs, lows and closes series. The map
 * constructor reads the period through VortexProperty's getParameterValue and each series by its
 * name constant, and throws IllegalArgumentException at the first one missing. The typed
 * constructor builds those maps and delegates to the map constructor. getInputParameters and
 * getInputSeries rebuild fresh maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.vortex;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class VortexSettings extends StudyDataSettings {

    private final int period;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;

    public VortexSettings(Map<String, Object> inputParameters,
            Map<String, DoubleSeries> inputSeries) {
        super(VortexProperty.getInstance(), inputParameters, inputSeries);

        // The checks run after the super call in the order period, highs, lows, closes, so a map
        // missing several entries reports only the first.
        final Integer periodValue = VortexProperty.getInstance().getParameterValue(VortexProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
        if (periodValue == null) {
            throw new IllegalArgumentException("No value for paramer: " + VortexProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + VortexProperty.getInstance().getStudyCode());
        }
        // The Integer was shown to be non-null just above, so unboxing it into the primitive field
        // cannot throw.
        period = periodValue;

        sourceHighs = inputSeries.get(VortexProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + VortexProperty.INPUT_SERIES_HIGHS + " specified for study: " + VortexProperty.getInstance().getStudyCode());
        }

        sourceLows = inputSeries.get(VortexProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + VortexProperty.INPUT_SERIES_LOWS + " specified for study: " + VortexProperty.getInstance().getStudyCode());
        }

        sourceCloses = inputSeries.get(VortexProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + VortexProperty.INPUT_SERIES_CLOSES + " specified for study: " + VortexProperty.getInstance().getStudyCode());
        }
    }

    public VortexSettings(final int period,
            final DoubleSeries highs,
            final DoubleSeries lows,
            final DoubleSeries closes) {
        this(VortexSettings.buildInputParameters(period),
                VortexSettings.buildInputSeries(highs, lows, closes));
    }

    private final static Map<String, Object> buildInputParameters(final int period) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        // The int is autoboxed to Integer, which matches the Integer.class that the map
        // constructor requests when it reads the period back.
        inputParameters.put(VortexProperty.INPUT_PARAMETER_PERIOD, period);
        return inputParameters;
    }

    private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs,
            final DoubleSeries lows,
            final DoubleSeries closes) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(VortexProperty.INPUT_SERIES_HIGHS, highs);
        inputSeries.put(VortexProperty.INPUT_SERIES_LOWS, lows);
        inputSeries.put(VortexProperty.INPUT_SERIES_CLOSES, closes);
        return inputSeries;
    }

    public final static VortexSettings getInstance(final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        // Each call builds a new settings object; reuse of study instances is handled by Vortex's
        // cache.
        return new VortexSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map is built on every call, so callers can change it without touching this
        // object's period.
        return buildInputParameters(period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // The series references are placed into a new map each time, so adding or removing keys in
        // the result leaves the stored series unchanged.
        return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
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

    @Override
    public int getSourceMinimumPoints() {
        // The minimum source length depends on the period and is taken from StudyAlgorithm.VORTEX
        // rather than held here.
        return StudyAlgorithm.VORTEX.getSourceMinimumPoints(period);
    }
}
