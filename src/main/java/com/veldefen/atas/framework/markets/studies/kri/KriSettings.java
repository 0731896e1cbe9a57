/*
 * Holds and validates the single period and the closes series that KRI needs. Both constructors
 * end in the map-based one, which passes the maps to StudyDataSettings and then throws
 * IllegalArgumentException if either value is missing. The fields never change afterwards, and the
 * map getters rebuild fresh maps from them. The minimum point count is delegated to
 * StudyAlgorithm.KRI with the period.
 */
package com.veldefen.atas.framework.markets.studies.kri;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class KriSettings extends StudyDataSettings {

    public static final KriSettings getInstance(final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        return new KriSettings(inputParameters, inputSeries);
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(KriProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return inputSeries;
    }

    /**
     * Uses the KriProperty key names so the map constructor finds the value again; a period of 14
     * becomes {period=14}.
     */
    private static final Map<String, Object> buildInputParameters(final int period) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(KriProperty.INPUT_PARAMETER_PERIOD, period);
        return inputParameters;
    }

    private final int period;

    private final DoubleSeries sourceCloses;

    public KriSettings(final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        super(KriProperty.getInstance(), inputParameters, inputSeries);

        // Null is tested before unboxing into the int field, so a missing period gives the
        // descriptive error rather than a NullPointerException.
        final Integer aPeriod = KriProperty.getInstance().getParameterValue(
                KriProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
        if (aPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: "
                    + KriProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
                    + KriProperty.getInstance().getStudyCode());
        }
        this.period = aPeriod;

        // An absent key and a key mapped to null both end in the exception below.
        this.sourceCloses = inputSeries.get(KriProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + KriProperty.INPUT_SERIES_CLOSES
                    + " specified for study: " + KriProperty.getInstance().getStudyCode());
        }
    }

    public KriSettings(final int period, final DoubleSeries sourceCloses) {
        // Sends typed values through the same maps, so both paths get the same checks and
        // superclass setup.
        this(buildInputParameters(period), buildInputSeries(sourceCloses));
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters(this.period);
    }

    /**
     * Returns a new map on each call, so edits by a caller do not reach this object.
     */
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
        return StudyAlgorithm.KRI.getSourceMinimumPoints(this.period);
    }
}
