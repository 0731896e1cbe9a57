/*
 * Holds and checks one study instance's inputs: the limit move and the opens, highs, lows and
 * closes series. It can be built from maps keyed by SiProperty names or from typed arguments that
 * are packed into such maps first, so both paths share the same checks. getInputParameters and
 * getInputSeries rebuild fresh maps from the fields with the same keys, so equal inputs can be
 * passed on to build a new settings object.
 */
package com.veldefen.atas.framework.markets.studies.si;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class SiSettings extends StudyDataSettings {
    public SiSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
        // The superclass sees the raw maps before any check below, so a missing entry is reported
        // only after it has run.
        super(SiProperty.getInstance(), parameters, series);
        // A null result is rejected. SiAlgo divides by this value, so zero would give infinite or
        // NaN points; the declared range begins at 0.01.
        final Double limitMove = SiProperty.getInstance().getParameterValue(SiProperty.INPUT_PARAMETER_LIMIT_MOVE, parameters, Double.class);
        if (limitMove == null) {
            throw new IllegalArgumentException("No value for paramer: " + SiProperty.INPUT_PARAMETER_LIMIT_MOVE + " specified for study: " + SiProperty.getInstance().getStudyCode());
        }
        this.limitMove = limitMove;

        // Series are checked in a fixed order (opens, highs, lows, then closes), so the exception
        // names the first one missing.
        this.sourceOpens = series.get(SiProperty.INPUT_SERIES_OPENS);
        if (this.sourceOpens == null) {
            throw new IllegalArgumentException("No series: " + SiProperty.INPUT_SERIES_OPENS + " specified for study: " + SiProperty.getInstance().getStudyCode());
        }

        this.sourceHighs = series.get(SiProperty.INPUT_SERIES_HIGHS);
        if (this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + SiProperty.INPUT_SERIES_HIGHS + " specified for study: " + SiProperty.getInstance().getStudyCode());
        }

        this.sourceLows = series.get(SiProperty.INPUT_SERIES_LOWS);
        if (this.sourceLows == null) {
            throw new IllegalArgumentException("No series: " + SiProperty.INPUT_SERIES_LOWS + " specified for study: " + SiProperty.getInstance().getStudyCode());
        }

        this.sourceCloses = series.get(SiProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + SiProperty.INPUT_SERIES_CLOSES + " specified for study: " + SiProperty.getInstance().getStudyCode());
        }
    }

    private final double limitMove;

    private final DoubleSeries sourceOpens;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;


    private static final Map<String, Object> buildInputParameters(final double limitMove) {
        final Map<String, Object> result = new HashMap<String, Object>();
        // Autoboxing stores the limit move as a Double, the type the constructor requests from
        // getParameterValue, so maps built here pass that lookup.
        result.put(SiProperty.INPUT_PARAMETER_LIMIT_MOVE, limitMove);
        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries opens, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes) {
        final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
        result.put(SiProperty.INPUT_SERIES_OPENS, opens);
        result.put(SiProperty.INPUT_SERIES_HIGHS, highs);
        result.put(SiProperty.INPUT_SERIES_LOWS, lows);
        result.put(SiProperty.INPUT_SERIES_CLOSES, closes);
        return result;
    }

    public SiSettings(final double limitMove, final DoubleSeries opens, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes) {
        // Arguments go through the map constructor, so a null series here throws the same
        // IllegalArgumentException.
        this(buildInputParameters(limitMove), buildInputSeries(opens, highs, lows, closes));
    }

    public static final SiSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
        return new SiSettings(parameters, series);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters(this.limitMove);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceOpens, this.sourceHighs, this.sourceLows, this.sourceCloses);
    }

    public final double getLimitMove() {
        return limitMove;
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
        // For SiAlgo this is always 2, whatever the limit move, because each point also reads the
        // previous bar at index + 1.
        return StudyAlgorithm.SI.getSourceMinimumPoints(this.limitMove);
    }

    public final DoubleSeries getSourceOpens() {
        return sourceOpens;
    }
}
