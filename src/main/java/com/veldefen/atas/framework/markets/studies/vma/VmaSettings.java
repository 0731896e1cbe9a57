/*
 * Holds and validates the inputs of one VMA study: the integer period and the closes series. Both
 * public constructors end in the map-based one, which reads the period through VmaProperty and the
 * series by the closes key. It throws IllegalArgumentException if either is absent. The getters
 * rebuild fresh maps from the validated fields, so callers see the same keys the constructor
 * expects.
 */
package com.veldefen.atas.framework.markets.studies.vma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class VmaSettings extends StudyDataSettings {

    private final int period;

    private final DoubleSeries sourceCloses;

    private final static Map<String, Object> buildInputParameters(final int period) {

        final Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put(VmaProperty.INPUT_PARAMETER_PERIOD, period);

        return parameters;

    }

    private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {

        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(VmaProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return inputSeries;

    }

    public VmaSettings(
        final Map<String, Object> inputParameters,
        final Map<String, DoubleSeries> inputSeries
    ) {

        super(VmaProperty.getInstance(), inputParameters, inputSeries);

        // The period is read before the series, so when both are missing the exception names the
        // period.
        final Integer period = VmaProperty.getInstance().getParameterValue(
            VmaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class
        );

        if (period == null) {
            throw new IllegalArgumentException(
                "No value for paramer: "
                    + VmaProperty.INPUT_PARAMETER_PERIOD
                    + " specified for study: "
                    + VmaProperty.getInstance().getStudyCode()
            );
        }

        this.period = period.intValue();

        this.sourceCloses = inputSeries.get(VmaProperty.INPUT_SERIES_CLOSES);

        if (this.sourceCloses == null) {
            throw new IllegalArgumentException(
                "No series: "
                    + VmaProperty.INPUT_SERIES_CLOSES
                    + " specified for study: "
                    + VmaProperty.getInstance().getStudyCode()
            );
        }

    }

    /**
     * Convenience form: the int period is boxed into a new parameter map and the series stored
     * under the closes key, then both are validated like any other input.
     */
    public VmaSettings(final int period, final DoubleSeries quotes) {
        this(VmaSettings.buildInputParameters(period), VmaSettings.buildInputSeries(quotes));
    }

    public final static VmaSettings getInstance(
        final Map<String, Object> inputParameters,
        final Map<String, DoubleSeries> inputSeries
    ) {
        return new VmaSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new map on each call, so changes a caller makes to it never reach the stored
        // period.
        return VmaSettings.buildInputParameters(this.period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return VmaSettings.buildInputSeries(this.sourceCloses);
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
        // The minimum depends only on the fixed CMO period inside the VMA algorithm, not on this
        // settings object's period.
        return StudyAlgorithm.VMA.getSourceMinimumPoints();
    }
}
