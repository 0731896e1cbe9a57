/*
 * Carries the inputs of one HMA study, a period and a close series, in the key/value form the
 * framework passes around. Either constructor ends in the map-based one, which reads the period
 * through HmaProperty and the series by key, and rejects either when missing. The getters rebuild
 * fresh maps from the two stored fields. getSourceMinimumPoints asks the HMA algorithm how many
 * source points this period needs.
 */
package com.veldefen.atas.framework.markets.studies.hma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class HmaSettings extends StudyDataSettings {

    // # public interface

    public HmaSettings(final int sourcePeriod,
                       final DoubleSeries sourceCloses) {
        // The convenience constructor wraps its two arguments in maps under the HmaProperty keys
        // and goes through the same validation path as the map constructor.
        this(buildInputParameters(sourcePeriod),
                buildInputSeries(sourceCloses));
    }

    public HmaSettings(
            final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        super(HmaProperty.getInstance(), inputParameters, inputSeries);
        // The period is looked up under the "period" key and requested as an Integer; a null
        // result means no usable value, and construction fails with IllegalArgumentException.
        final Object objPeriod =
                HmaProperty.getInstance().
                        getParameterValue(HmaProperty.INPUT_PARAMETER_PERIOD,
                                inputParameters,
                                Integer.class);
        if (objPeriod == null) {
            throw new IllegalArgumentException(
                    "No value for paramer: " + HmaProperty.INPUT_PARAMETER_PERIOD +
                            " specified for study: " + HmaProperty.getInstance().getStudyCode());
        }
        this.period = (Integer) objPeriod;
        this.sourceCloses =
                inputSeries.get(HmaProperty.INPUT_SERIES_CLOSES);
        // A missing "closes" entry also fails construction, so every HmaSettings instance that
        // exists has a non-null close series.
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + HmaProperty.INPUT_SERIES_CLOSES +
                    " specified for study: " + HmaProperty.getInstance().getStudyCode());
        }
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new HashMap is built on each call, so callers may change the result without affecting
        // these settings.
        return buildInputParameters(period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public final int getPeriod() {
        return period;
    }

    // # private implementation

    private static final Map<String, Object> buildInputParameters(
            final int period) {
        Map<String, Object> inputParameters =
                new HashMap<String, Object>();
        inputParameters.put(HmaProperty.INPUT_PARAMETER_PERIOD,
                period);
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(
            final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries =
                new HashMap<String, DoubleSeries>();
        inputSeries.put(HmaProperty.INPUT_SERIES_CLOSES,
                sourceCloses);
        return inputSeries;
    }

    @Override
    public int getSourceMinimumPoints() {
        // For the default period of 21 this comes to 25 points.
        return StudyAlgorithm.HMA.getSourceMinimumPoints(period);
    }

    public final static HmaSettings getInstance(
            Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        // This always builds a new object without caching; sharing happens one level up, in the
        // Hma instance cache.
        return new HmaSettings(inputParameters, inputSeries);
    }

    private final int period;

    private final DoubleSeries sourceCloses;

}
