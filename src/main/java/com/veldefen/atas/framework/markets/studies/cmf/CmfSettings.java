/*
 * Holds the checked inputs of one CMF study: an integer period and four source series. The map
 * constructor reads the period through CmfProperty and each series by key, and throws
 * IllegalArgumentException for any missing value. The typed constructor packs its arguments into
 * maps and delegates, so both paths run the same checks. The getters feed Cmf, while
 * getInputParameters and getInputSeries rebuild new maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.cmf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class CmfSettings extends StudyDataSettings {

    private final int period;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceVolumes;

    public CmfSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        // The superclass receives the raw maps first; the fields below are then extracted from
        // those same maps.
        super(CmfProperty.getInstance(), parameters, series);

        // A null result is rejected with an exception naming the parameter and the study code.
        Integer lPeriod = CmfProperty.getInstance().getParameterValue(CmfProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        if (lPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + CmfProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + CmfProperty.getInstance().getStudyCode());
        }

        this.period = lPeriod;

        // Each series is looked up by its CmfProperty key; a key that is absent or mapped to null
        // fails construction with a message naming that series.
        this.sourceHighs = series.get(CmfProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + CmfProperty.INPUT_SERIES_HIGHS + " specified for study: " + CmfProperty.getInstance().getStudyCode());
        }
        this.sourceLows = series.get(CmfProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + CmfProperty.INPUT_SERIES_LOWS + " specified for study: " + CmfProperty.getInstance().getStudyCode());
        }

        this.sourceCloses = series.get(CmfProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + CmfProperty.INPUT_SERIES_CLOSES + " specified for study: " + CmfProperty.getInstance().getStudyCode());
        }

        this.sourceVolumes = series.get(CmfProperty.INPUT_SERIES_VOLUMES);
        if (sourceVolumes == null) {
            throw new IllegalArgumentException("No series: " + CmfProperty.INPUT_SERIES_VOLUMES + " specified for study: " + CmfProperty.getInstance().getStudyCode());
        }

    }

    public CmfSettings(int period, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
        // Packs the typed arguments into maps so all checks run in one constructor; a null series
        // argument therefore ends in the same exception.
        this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows, sourceCloses, sourceVolumes));
    }

    private static final Map<String, Object> buildInputParameters(int period) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(CmfProperty.INPUT_PARAMETER_PERIOD, period);
        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
        Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
        result.put(CmfProperty.INPUT_SERIES_HIGHS, sourceHighs);
        result.put(CmfProperty.INPUT_SERIES_LOWS, sourceLows);
        result.put(CmfProperty.INPUT_SERIES_CLOSES, sourceCloses);
        result.put(CmfProperty.INPUT_SERIES_VOLUMES, sourceVolumes);
        return result;
    }

    /**
     * Builds a new settings object on every call; any caching happens in Cmf, not here.
     */
    public static final CmfSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        return new CmfSettings(parameters, series);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Builds a new map on each call, so a caller that changes it does not affect the stored
        // period.
        return buildInputParameters(this.period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // Builds a new map in each call from the four stored series references.
        return buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses, this.sourceVolumes);
    }

    @Override
    public final int getPeriod() {
        return this.period;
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
        // Delegates to the algorithm, which needs period source points, e.g. 21 with the default.
        return StudyAlgorithm.CMF.getSourceMinimumPoints(this.period);
    }

    public final DoubleSeries getSourceVolumes() {
        return sourceVolumes;
    }

}
