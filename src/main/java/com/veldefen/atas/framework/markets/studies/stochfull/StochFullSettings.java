/*
 * Carries the validated inputs of one full stochastic study: the x, y and z periods and the close,
 * high and low series. Both constructors end in the map-based one, which reads each value by its
 * StochFullProperty key and throws IllegalArgumentException for any that is missing. The getters
 * supply these values to the study and the algorithm, and the input maps are rebuilt from the
 * fields on each request.
 */
package com.veldefen.atas.framework.markets.studies.stochfull;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class StochFullSettings extends StudyDataSettings {

    private final int x, y, z;
    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;

    public StochFullSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        // The base class receives the raw maps before any of the checks below run.
        super(StochFullProperty.getInstance(), inputParameters, inputSeries);

        // getParameterValue is asked for an Integer; a null result raises IllegalArgumentException
        // rather than falling back to a default.
        final Integer _x = StochFullProperty.getInstance().getParameterValue(StochFullProperty.INPUT_PARAMETER_X, inputParameters, Integer.class);
        if (_x == null) {//Invalid
            throw new IllegalArgumentException("No value for paramer: " + StochFullProperty.INPUT_PARAMETER_X + " specified for study: " + StochFullProperty.getInstance().getStudyCode());
        }
        // Unboxing happens only after the null check, so no NullPointerException can come from
        // this line.
        x = _x;

        final Integer _y = StochFullProperty.getInstance().getParameterValue(StochFullProperty.INPUT_PARAMETER_Y, inputParameters, Integer.class);
        if (_y == null) {//Invalid
            throw new IllegalArgumentException("No value for paramer: " + StochFullProperty.INPUT_PARAMETER_Y + " specified for study: " + StochFullProperty.getInstance().getStudyCode());
        }
        y = _y;

        final Integer _z = StochFullProperty.getInstance().getParameterValue(StochFullProperty.INPUT_PARAMETER_Z, inputParameters, Integer.class);
        if (_z == null) {//Invalid
            throw new IllegalArgumentException("No value for paramer: " + StochFullProperty.INPUT_PARAMETER_Z + " specified for study: " + StochFullProperty.getInstance().getStudyCode());
        }
        z = _z;

        // The series are checked in the order closes, highs, lows, so the first missing one is the
        // one named in the exception.
        sourceCloses = inputSeries.get(StochFullProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {//invalid
            throw new IllegalArgumentException("No series: " + StochFullProperty.INPUT_SERIES_CLOSES + " specified for study: " + StochFullProperty.getInstance().getStudyCode());
        }

        sourceHighs = inputSeries.get(StochFullProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {//invalid
            throw new IllegalArgumentException("No series: " + StochFullProperty.INPUT_SERIES_HIGHS + " specified for study: " + StochFullProperty.getInstance().getStudyCode());
        }

        sourceLows = inputSeries.get(StochFullProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {//invalid
            throw new IllegalArgumentException("No series: " + StochFullProperty.INPUT_SERIES_LOWS + " specified for study: " + StochFullProperty.getInstance().getStudyCode());
        }

    }

    public StochFullSettings(
            final int x,
            final int y,
            final int z,
            final DoubleSeries closes,
            final DoubleSeries highs,
            final DoubleSeries lows) {
        // Puts the plain arguments into maps keyed by the property constants and validates them
        // like any other input, so a null series still throws.
        this(buildInputParameters(x, y, z), buildInputSeries(closes, highs, lows));
    }

    //*****************************   STATIC CODE   ************************************************
    private static final Map<String, Object> buildInputParameters(final int x, final int y, final int z) {
        // Builds a new HashMap on each call; the ints are autoboxed to Integer, the type the
        // map-based constructor asks for.
        final Map<String, Object> inputParameters = new HashMap<String, Object>();

        inputParameters.put(StochFullProperty.INPUT_PARAMETER_X, x);
        inputParameters.put(StochFullProperty.INPUT_PARAMETER_Y, y);
        inputParameters.put(StochFullProperty.INPUT_PARAMETER_Z, z);

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(StochFullProperty.INPUT_SERIES_CLOSES, closes);
        inputSeries.put(StochFullProperty.INPUT_SERIES_HIGHS, highs);
        inputSeries.put(StochFullProperty.INPUT_SERIES_LOWS, lows);

        return inputSeries;
    }

    /**
     * Always builds a new object, so each call runs the validation again.
     */
    public static final StochFullSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        return new StochFullSettings(inputParameters, inputSeries);
    }

    //*****************************   CLASS CODE   *************************************************
    @Override
    public final Map<String, Object> getInputParameters() {
        // Rebuilt from the fields on each call, so edits to the returned map do not change these
        // settings.
        return buildInputParameters(x, y, z);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses, sourceHighs, sourceLows);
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
        // Delegates to the algorithm, which needs x + y + z - 2 source points, or 14 with the
        // defaults.
        return StudyAlgorithm.FULL.getSourceMinimumPoints(x, y, z);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getZ() {
        return z;
    }
}
