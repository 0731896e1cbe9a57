/*
 * Holds and validates the inputs of one volume oscillator study: a short period, a long period and
 * the volumes series. Both public constructors lead to the map-based one, which reads each period
 * through VoProperty and the series by the volumes key. It throws IllegalArgumentException for the
 * first missing value. The getters rebuild new maps from the stored fields, and the minimum source
 * length is the larger of the two periods.
 */
package com.veldefen.atas.framework.markets.studies.vo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class VoSettings extends StudyDataSettings {

    private final int shortPeriod, longPeriod;

    private final DoubleSeries sourceVolumes;

    private final static Map<String, Object> buildInputParameters(final int shortPeriod, final int longPeriod) {

        final Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put(VoProperty.INPUT_PARAMETER_SHORT_PERIOD, shortPeriod);
        parameters.put(VoProperty.INPUT_PARAMETER_LONG_PERIOD, longPeriod);

        return parameters;

    }

    /**
     * The parameter is named sourceCloses but is stored under the volumes key, which is where the
     * constructor reads it.
     */
    private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {

        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(VoProperty.INPUT_SERIES_VOLUMES, sourceCloses);

        return inputSeries;

    }

    public VoSettings(
        final Map<String, Object> inputParameters,
        final Map<String, DoubleSeries> inputSeries
    ) {

        super(VoProperty.getInstance(), inputParameters, inputSeries);

        // Checks run in the order short period, long period, series, so the exception names the
        // first of them that is absent.
        Integer shortPeriod = VoProperty.getInstance().getParameterValue(
            VoProperty.INPUT_PARAMETER_SHORT_PERIOD, inputParameters, Integer.class
        );

        if (shortPeriod == null) {
            throw new IllegalArgumentException(
                "No value for paramer: "
                    + VoProperty.INPUT_PARAMETER_SHORT_PERIOD
                    + " specified for study: "
                    + VoProperty.getInstance().getStudyCode()
            );
        }

        this.shortPeriod = shortPeriod.intValue();

        Integer longPeriod = VoProperty.getInstance().getParameterValue(
            VoProperty.INPUT_PARAMETER_LONG_PERIOD, inputParameters, Integer.class
        );

        if (longPeriod == null) {
            throw new IllegalArgumentException(
                "No value for paramer: "
                    + VoProperty.INPUT_PARAMETER_LONG_PERIOD
                    + " specified for study: "
                    + VoProperty.getInstance().getStudyCode()
            );
        }

        this.longPeriod = longPeriod.intValue();

        this.sourceVolumes = inputSeries.get(VoProperty.INPUT_SERIES_VOLUMES);

        if (this.sourceVolumes == null) {
            throw new IllegalArgumentException(
                "No series: "
                    + VoProperty.INPUT_SERIES_VOLUMES
                    + " specified for study: "
                    + VoProperty.getInstance().getStudyCode()
            );
        }

    }

    /**
     * Periods are boxed into a new parameter map and the series put under the volumes key, then
     * validated by the map-based constructor.
     */
    public VoSettings(final int shortPeriod, final int longPeriod, final DoubleSeries quotes) {
        this(VoSettings.buildInputParameters(shortPeriod, longPeriod), VoSettings.buildInputSeries(quotes));
    }

    public final static VoSettings getInstance(
        final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries
    ) {
        return new VoSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Each call returns a fresh map, so a caller's edits never change the stored periods.
        return VoSettings.buildInputParameters(this.shortPeriod, this.longPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return VoSettings.buildInputSeries(this.sourceVolumes);
    }

    public final int getLongPeriod() {
        return this.longPeriod;
    }

    public final int getShortPeriod() {
        return this.shortPeriod;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Example: periods 8 and 14 report 14 as the minimum number of source points, whichever of
        // the two is the short one.
        return StudyAlgorithm.VO.getSourceMinimumPoints(this.shortPeriod, this.longPeriod);
    }

    public final DoubleSeries getSourceVolumes() {
        return this.sourceVolumes;
    }

}
