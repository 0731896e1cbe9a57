/*
 * LraSettings carries the two inputs of the LRA study, an integer period and a closes series, and
 * refuses construction if either one is missing. The map constructor is the single validation
 * path; the typed constructor builds both maps and delegates to it. The getters for the input maps
 * build new HashMaps from the stored fields, so editing a returned map leaves the settings
 * unchanged. The minimum number of source points is delegated to StudyAlgorithm.LRA with the
 * stored period.
 */
package com.veldefen.atas.framework.markets.studies.lra;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class LraSettings extends StudyDataSettings {

    /**
     * Creates a new object on every call; no instance is reused here.
     */
    public static final LraSettings getInstance(
            Map<String, Object> inputParameters,
            Map<String, DoubleSeries> inputSeries) {
        return new LraSettings(inputParameters, inputSeries);
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(LraProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return inputSeries;
    }

    private static final Map<String, Object> buildInputParameters(int period) {
        Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(LraProperty.INPUT_PARAMETER_PERIOD, period);
        return inputParameters;
    }
    private final int period;
    private final DoubleSeries sourceCloses;

    public LraSettings(
            Map<String, Object> inputParameters,
            Map<String, DoubleSeries> inputSeries) {
        super(LraProperty.getInstance(), inputParameters, inputSeries);

        Integer period = LraProperty.getInstance().getParameterValue(LraProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

        // The null check comes before the assignment because unboxing a missing Integer would
        // throw a NullPointerException; a clear IllegalArgumentException is thrown instead.
        if (period == null) {
            throw new IllegalArgumentException(
                    "No value for paramer: "
                    + LraProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
                    + LraProperty.getInstance().getStudyCode());
        }

        this.period = period;

        // The series is looked up in the caller's map under the closes key; an absent key or a
        // null value fails the check below.
        this.sourceCloses = inputSeries.get(LraProperty.INPUT_SERIES_CLOSES);

        if (sourceCloses == null) {
            throw new IllegalArgumentException(
                    "No series: "
                    + LraProperty.INPUT_SERIES_CLOSES + " specified for study: "
                    + LraProperty.getInstance().getStudyCode());
        }
    }

    public LraSettings(int period, DoubleSeries sourceCloses) {
        this(buildInputParameters(period), buildInputSeries(sourceCloses));
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters(this.period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return this.period;
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        return StudyAlgorithm.LRA.getSourceMinimumPoints(this.period);
    }
}
