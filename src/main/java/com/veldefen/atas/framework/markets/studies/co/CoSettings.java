/*
 * Holds the checked inputs of one study: a long and a short period plus the highs, lows, closes
 * and volumes series. The map constructor reads each value by the keys CoProperty declares and
 * throws IllegalArgumentException at the first one missing. The typed constructor packs its
 * arguments into such maps and delegates, so both paths share the checks. Getters return the
 * stored values, the map getters rebuild fresh maps on every call, and getSourceMinimumPoints asks
 * the algorithm for its minimum from the two periods.
 */
package com.veldefen.atas.framework.markets.studies.co;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class CoSettings extends StudyDataSettings {

    public CoSettings(final Map<String, Object> inputParameterValues,
                      final Map<String, DoubleSeries> inputSeries) {
        // The super call receives the raw maps before any of the checks below runs.
        super(CoProperty.getInstance(), inputParameterValues, inputSeries);

        //***************************************************************
        //*** Validate and fetch INPUT PARAMETER: longPeriod
        final Integer _longPeriod = CoProperty.getInstance().getParameterValue(CoProperty.INPUT_PARAMETER_LONG_PERIOD, inputParameterValues, Integer.class);
        // The checks run in a fixed order, longPeriod, shortPeriod, highs, lows, closes, volumes,
        // and construction stops at the first value that is missing, so only that one is reported.
        if (_longPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + CoProperty.INPUT_PARAMETER_LONG_PERIOD + " specified for study: " + CoProperty.getInstance().getStudyCode());
        }
        // Unboxing happens only after the null check, so a missing period gives the
        // IllegalArgumentException and not a NullPointerException.
        this.longPeriod = _longPeriod;

        //***************************************************************
        //*** Validate and fetch INPUT PARAMETER: shortPeriod
        final Integer _shortPeriod = CoProperty.getInstance().getParameterValue(CoProperty.INPUT_PARAMETER_SHORT_PERIOD, inputParameterValues, Integer.class);
        if (_shortPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + CoProperty.INPUT_PARAMETER_SHORT_PERIOD + " specified for study: " + CoProperty.getInstance().getStudyCode());
        }
        // Nothing here compares the two periods, so equal or reversed values are accepted as
        // given.
        this.shortPeriod = _shortPeriod;

        //***************************************************************
        //*** Validate and fetch INPUT SERIES: HIGHS
        sourceHighs = inputSeries.get(CoProperty.INPUT_SERIES_HIGHS);
        // Map.get returns null both for an absent key and for a key mapped to null, so either case
        // throws here.
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + CoProperty.INPUT_SERIES_HIGHS + " specified for study: " + CoProperty.getInstance().getStudyCode());
        }
        //***************************************************************
        //*** Validate and fetch INPUT SERIES: LOWS
        sourceLows = inputSeries.get(CoProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + CoProperty.INPUT_SERIES_LOWS + " specified for study: " + CoProperty.getInstance().getStudyCode());
        }
        //***************************************************************
        //*** Validate and fetch INPUT SERIES: CLOSES
        sourceCloses = inputSeries.get(CoProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + CoProperty.INPUT_SERIES_CLOSES + " specified for study: " + CoProperty.getInstance().getStudyCode());
        }
        //***************************************************************
        //*** Validate and fetch INPUT SERIES: VOLUMES
        sourceVolumes = inputSeries.get(CoProperty.INPUT_SERIES_VOLUMES);
        if (sourceVolumes == null) {
            throw new IllegalArgumentException("No series: " + CoProperty.INPUT_SERIES_VOLUMES + " specified for study: " + CoProperty.getInstance().getStudyCode());
        }
    }

    public CoSettings(final int longPeriod, final int shortPeriod,
                      final DoubleSeries sourceHighs,
                      final DoubleSeries sourceLows,
                      final DoubleSeries sourceCloses,
                      final DoubleSeries sourceVolumes) {
        // Packs the typed arguments into maps and delegates, so this path runs exactly the checks
        // of the map constructor.
        this(buildInputParameters(longPeriod, shortPeriod), buildInputSeries(sourceHighs, sourceLows, sourceCloses, sourceVolumes));
    }

    /**
     * The ints are autoboxed to Integer, the type the map constructor reads back through
     * getParameterValue with Integer.class.
     */
    private static final Map<String, Object> buildInputParameters(final int longPeriod, final int shortPeriod) {
        Map<String, Object> inputParameters = new HashMap<>();

        //***************************************************************
        //*** INPUT PARAMETER: longPeriod
        inputParameters.put(CoProperty.INPUT_PARAMETER_LONG_PERIOD, longPeriod);
        //***************************************************************
        //*** INPUT PARAMETER: shortPeriod
        inputParameters.put(CoProperty.INPUT_PARAMETER_SHORT_PERIOD, shortPeriod);
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs,
                                                                     final DoubleSeries sourceLows,
                                                                     final DoubleSeries sourceCloses,
                                                                     final DoubleSeries sourceVolumes) {
        // The series are stored under the same keys the map constructor reads, so a map from
        // getInputSeries can build equal settings again.
        Map<String, DoubleSeries> inputSeries = new HashMap<>();

        //***************************************************************
        //*** INPUT SERIES: HIGHS
        inputSeries.put(CoProperty.INPUT_SERIES_HIGHS, sourceHighs);
        //***************************************************************
        //*** INPUT SERIES: LOWS
        inputSeries.put(CoProperty.INPUT_SERIES_LOWS, sourceLows);
        //***************************************************************
        //*** INPUT SERIES: CLOSES
        inputSeries.put(CoProperty.INPUT_SERIES_CLOSES, sourceCloses);
        //***************************************************************
        //*** INPUT SERIES: VOLUMES
        inputSeries.put(CoProperty.INPUT_SERIES_VOLUMES, sourceVolumes);

        return inputSeries;
    }

    public static final CoSettings getInstance(final Map<String, Object> inputParameterValues, final Map<String, DoubleSeries> inputSeries) {
        return new CoSettings(inputParameterValues, inputSeries);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map is built on every call, so a caller that edits the result cannot change the
        // stored periods.
        return buildInputParameters(longPeriod, shortPeriod);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // The map is also rebuilt each time; the series references in it are the stored ones.
        return buildInputSeries(sourceHighs, sourceLows, sourceCloses, sourceVolumes);
    }

    public final int getLongPeriod() {
        return this.longPeriod;
    }

    public final int getShortPeriod() {
        return this.shortPeriod;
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
        // CoAlgo computes this as Math.max(longPeriod, shortPeriod), so the defaults 10 and 3 need
        // 10 source points.
        return StudyAlgorithm.CO.getSourceMinimumPoints(this.longPeriod, this.shortPeriod);
    }

    public final DoubleSeries getSourceVolumes() {
        return this.sourceVolumes;
    }

    /**
     * The periods of the very study (similar to the EMA and SMA studies).
     */
    private final int shortPeriod;
    /**
     * Both periods are fixed at construction, and Co derives its smoothing factors from them once,
     * so new periods need new settings and a new Co.
     */
    private final int longPeriod;

    /**
     * The input series of the CO algorithm.
     */
    private final DoubleSeries sourceHighs;
    /**
     * Each series field is final and is assigned only after its null check has passed.
     */
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceVolumes;
}
