/*
 * Holds the checked inputs of one CMO study: the integer period and the closes series. Values
 * arrive either as the name-keyed maps used by StudyDataSettings or as typed arguments, which the
 * second constructor packs into such maps and passes to the first, so both paths run the same
 * checks. Getters return the stored values, and the two map getters build fresh maps from them on
 * each call.
 */
package com.veldefen.atas.framework.markets.studies.cmo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class CmoSettings extends StudyDataSettings {

    public CmoSettings(final Map<String, Object> inputParameterValues,
                       final Map<String, DoubleSeries> inputSeries) {
        super(CmoProperty.getInstance(), inputParameterValues, inputSeries);
        //***************************************************************
        //*** Validate and fetch INPUT PARAMETER: period
        final Integer _period = CmoProperty.getInstance().getParameterValue(CmoProperty.INPUT_PARAMETER_PERIOD, inputParameterValues, Integer.class);
        if (_period == null) {
            // A null from getParameterValue stops construction with an IllegalArgumentException,
            // so no instance exists without a period.
            throw new IllegalArgumentException("No value for paramer: " + CmoProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + CmoProperty.getInstance().getStudyCode());
        }
        // Unboxing happens only after the null check, so a missing period gives the
        // IllegalArgumentException above and not a NullPointerException.
        this.period = _period;
        //***************************************************************
        //*** Validate and fetch INPUT SERIES: closes
        this.sourceCloses = inputSeries.get(CmoProperty.INPUT_SERIES_CLOSES);
        // A missing "closes" entry also throws, so every constructed instance holds a non-null
        // source series.
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + CmoProperty.INPUT_SERIES_CLOSES + " specified for study: " + CmoProperty.getInstance().getStudyCode());
        }
    }

    public CmoSettings(final int period, final DoubleSeries sourceCloses) {
        // The typed values go through the map form so this path gets the same validation as the
        // map constructor.
        this(buildInputParameters(period), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(final int period) {
        Map<String, Object> inputParameters = new HashMap<>();

        //***************************************************************
        //*** INPUT PARAMETER: period
        inputParameters.put(CmoProperty.INPUT_PARAMETER_PERIOD, period);

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        Map<String, DoubleSeries> inputSeries = new HashMap<>();

        //***************************************************************
        //*** INPUT SERIES: closes
        inputSeries.put(CmoProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return inputSeries;
    }

    public static final CmoSettings getInstance(final Map<String, Object> inputParameterValues, final Map<String, DoubleSeries> inputSeries) {
        return new CmoSettings(inputParameterValues, inputSeries);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map is built on every call, so a caller that edits it cannot change the stored
        // period.
        return buildInputParameters(period);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getPeriod() {
        return this.period;
    }


    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the algorithm's rule for this period; CmoAlgo returns period + 1, so the
        // default period of 14 needs 15 closes.
        return StudyAlgorithm.CMO.getSourceMinimumPoints(this.period);
    }

    /**
     * The period of the very study (similar to the EMA and SMA studies).
     */
    private final int period;

    /**
     * The main input series of the CMO algorithm.
     */
    private final DoubleSeries sourceCloses;
}
