/*
 * Holds and validates the PPMA study inputs: the period plus the closes, highs and lows series.
 * The typed constructor packs its arguments into maps and defers to the map constructor. That
 * constructor hands the maps to StudyDataSettings with PpmaProperty's descriptor, extracts each
 * value and throws IllegalArgumentException at the first one missing. Ppma reads these getters in
 * rebuildData and updateData, and the map getters rebuild fresh maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.ppma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PpmaSettings extends StudyDataSettings {

    private final int period;
    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;

    public PpmaSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(PpmaProperty.getInstance(), inputParameters, inputSeries);
        // Keys come from PpmaProperty's constants, the same ones buildInputParameters and
        // buildInputSeries write, so a typed-constructed object passes its own checks as long as
        // no series is null.
        final Integer periodValue = PpmaProperty.getInstance().getParameterValue(PpmaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
        if (periodValue == null) {
            throw new IllegalArgumentException("No value for paramer: " + PpmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + PpmaProperty.getInstance().getStudyCode());
        }
        // The period is stored as given; this class does not reject values such as 0 or negative
        // numbers.
        this.period = periodValue;
        this.sourceCloses = inputSeries.get(PpmaProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + PpmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + PpmaProperty.getInstance().getStudyCode());
        }
        this.sourceHighs = inputSeries.get(PpmaProperty.INPUT_SERIES_HIGHS);
        if (this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + PpmaProperty.INPUT_SERIES_HIGHS + " specified for study: " + PpmaProperty.getInstance().getStudyCode());
        }
        this.sourceLows = inputSeries.get(PpmaProperty.INPUT_SERIES_LOWS);
        if (this.sourceLows == null) {
            throw new IllegalArgumentException("No series: " + PpmaProperty.INPUT_SERIES_LOWS + " specified for study: " + PpmaProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Argument order is closes, highs, lows, matching PpmaAlgo.compute, whereas PoSettings takes
     * highs, lows, closes.
     */
    public PpmaSettings(final int period, final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
        this(buildInputParameters(period), buildInputSeries(sourceCloses, sourceHighs, sourceLows));
    }

    private static final Map<String, Object> buildInputParameters(final int period) {
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put(PpmaProperty.INPUT_PARAMETER_PERIOD, period);
        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
        final Map<String, DoubleSeries> result = new HashMap<>();
        result.put(PpmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
        result.put(PpmaProperty.INPUT_SERIES_HIGHS, sourceHighs);
        result.put(PpmaProperty.INPUT_SERIES_LOWS, sourceLows);
        return result;
    }

    public static final PpmaSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        return new PpmaSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new map on each call, so changes a caller makes to it never reach this object.
        return buildInputParameters(period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses, sourceHighs, sourceLows);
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
        // PpmaAlgo.getSourceMinimumPoints returns the period unchanged, e.g. 10 for the default
        // parameter, the same count the batch compute subtracts from the shortest series to find
        // its first shift.
        return StudyAlgorithm.PPMA.getSourceMinimumPoints(period);
    }
}
