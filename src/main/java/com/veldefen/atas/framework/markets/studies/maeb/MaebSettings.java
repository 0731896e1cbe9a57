/*
 * Holds the parameters of one MAEB study, the envelope period, the band distance and the closes
 * series, in final fields. Both constructors end in the map-based one, which passes the raw maps
 * to the superclass and then pulls each value through MaebProperty, throwing
 * IllegalArgumentException when any is missing. The input getters rebuild maps from the fields,
 * and getSourceMinimumPoints asks the MAEB algorithm for the history needed.
 */
package com.veldefen.atas.framework.markets.studies.maeb;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MaebSettings extends StudyDataSettings {
    private final int envelopePeriod;
    private final double bandDistance;
    private final DoubleSeries sourceCloses;

    public MaebSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        super(MaebProperty.getInstance(), inputParameters, inputSeries);
        // The period is requested as an Integer, matching the type MaebProperty declares for it; a
        // null result throws.
        Integer value = MaebProperty.getInstance().getParameterValue(MaebProperty.INPUT_PARAMETER_ENVELOPE_PERIOD, inputParameters, Integer.class);
        if (value == null) {
            throw new IllegalArgumentException("No value for paramer: " + MaebProperty.INPUT_PARAMETER_ENVELOPE_PERIOD + " specified for study: " + MaebProperty.getInstance().getStudyCode());
        }
        this.envelopePeriod = value;

        // A separate Double variable holds the band distance because its type differs from the
        // period's; a null result throws.
        Double dvalue = MaebProperty.getInstance().getParameterValue(MaebProperty.INPUT_PARAMETER_BAND_DISTANCE, inputParameters, Double.class);
        if (dvalue == null) {
            throw new IllegalArgumentException("No value for paramer: " + MaebProperty.INPUT_PARAMETER_BAND_DISTANCE + " specified for study: " + MaebProperty.getInstance().getStudyCode());
        }
        this.bandDistance = dvalue;

        // A null entry under the closes key throws, so sourceCloses is never null once
        // construction succeeds.
        DoubleSeries series = inputSeries.get(MaebProperty.INPUT_SERIES_CLOSES);
        if (series == null) {
            throw new IllegalArgumentException("No series: " + MaebProperty.INPUT_SERIES_CLOSES + " specified for study: " + MaebProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = series;
    }

    /**
     * Wraps the arguments in fresh maps so they pass the same checks; the period is autoboxed to
     * Integer and the distance to Double.
     */
    public MaebSettings(int envelopePeriod, double bandDistance, DoubleSeries sourceCloses) {
        this(buildInputParameters(envelopePeriod, bandDistance), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(int envelopePeriod, double bandDistance) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(MaebProperty.INPUT_PARAMETER_ENVELOPE_PERIOD, envelopePeriod);
        inputParameters.put(MaebProperty.INPUT_PARAMETER_BAND_DISTANCE, bandDistance);
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(MaebProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return inputSeries;
    }

    public static final MaebSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        return new MaebSettings(inputParameters, inputSeries);
    }

    public final double getBandDistance() {
        return this.bandDistance;
    }

    public final int getEnvelopePeriod() {
        return this.envelopePeriod;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new map on every call, so changes a caller makes to it do not reach this
        // settings object.
        return buildInputParameters(this.envelopePeriod, this.bandDistance);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceCloses);
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // The minimum equals envelopePeriod, 20 with the default settings.
        return StudyAlgorithm.MAEB.getSourceMinimumPoints(this.envelopePeriod, this.bandDistance);
    }
}
