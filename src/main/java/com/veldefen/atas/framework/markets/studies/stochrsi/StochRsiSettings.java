/*
 * Carries the validated inputs of one stochastic RSI study: period, maPeriod and the close series.
 * Both constructors end in the map-based one, which reads each value by its StochRsiProperty key
 * and throws IllegalArgumentException for any that is missing. The getters then supply these
 * values to the study and the algorithm, and the input maps are rebuilt from the fields when
 * requested.
 */
package com.veldefen.atas.framework.markets.studies.stochrsi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class StochRsiSettings extends StudyDataSettings {

    private final int period;
    private final int maPeriod;
    private final DoubleSeries sourceCloses;

    public StochRsiSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(StochRsiProperty.getInstance(), inputParameters, inputSeries);

        // Read as Object and cast to Integer only after the null check; a null result raises
        // IllegalArgumentException rather than falling back to a default.
        final Object _period = StochRsiProperty.getInstance().getParameterValue(StochRsiProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
        if (_period == null) {//Invalid
            throw new IllegalArgumentException("No value for paramer: " + StochRsiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + StochRsiProperty.getInstance().getStudyCode());
        }
        this.period = (Integer) _period;

        final Object _maPeriod = StochRsiProperty.getInstance().getParameterValue(StochRsiProperty.INPUT_PARAMETER_MA_PERIOD, inputParameters, Integer.class);
        if (_maPeriod == null) {//Invalid
            throw new IllegalArgumentException("No value for paramer: " + StochRsiProperty.INPUT_PARAMETER_MA_PERIOD + " specified for study: " + StochRsiProperty.getInstance().getStudyCode());
        }
        this.maPeriod = (Integer) _maPeriod;

        // Closes is the only input series this study requires.
        sourceCloses = inputSeries.get(StochRsiProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {//invalid
            throw new IllegalArgumentException("No series: " + StochRsiProperty.INPUT_SERIES_CLOSES + " specified for study: " + StochRsiProperty.getInstance().getStudyCode());
        }

    }

    public StochRsiSettings(final int period, final int maPeriod, final DoubleSeries closes) {
        // Routes the plain arguments through the maps so that they receive the same validation.
        this(buildInputParameters(period, maPeriod), buildInputSeries(closes));
    }

    //*****************************   STATIC CODE   ************************************************
    private static final Map<String, Object> buildInputParameters(final int period, final int maLength) {
        // Builds a new map on each call; the ints are autoboxed to Integer.
        final Map<String, Object> inputParameters = new HashMap<String, Object>();

        inputParameters.put(StochRsiProperty.INPUT_PARAMETER_PERIOD, period);
        inputParameters.put(StochRsiProperty.INPUT_PARAMETER_MA_PERIOD, maLength);

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(StochRsiProperty.INPUT_SERIES_CLOSES, closes);

        return inputSeries;
    }

    /**
     * Always builds a new object, so each call runs the validation again.
     */
    public static final StochRsiSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        return new StochRsiSettings(inputParameters, inputSeries);
    }

    //*****************************   CLASS CODE   *************************************************
    @Override
    public final Map<String, Object> getInputParameters() {
        // Rebuilt from the fields, so edits to the returned map do not change these settings.
        return buildInputParameters(period, maPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    public final int getMaPeriod() {
        return maPeriod;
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
        // Delegates to SRSI, which needs 2 * period + maPeriod source points, or 31 with the
        // defaults.
        return StudyAlgorithm.SRSI.getSourceMinimumPoints(period, maPeriod);
    }
}
