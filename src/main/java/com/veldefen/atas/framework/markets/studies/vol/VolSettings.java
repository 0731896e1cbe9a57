/*
 * Holds the input for one volume study: a source volume series, which is required under the
 * "volumes" key, and no parameters. The map constructor checks for the series and keeps it, and
 * the series-only constructor first wraps the series into such a map.
 */
package com.veldefen.atas.framework.markets.studies.vol;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class VolSettings extends StudyDataSettings {

    private final DoubleSeries sourceVolumes;

    public VolSettings(final Map<String, Object> inputParameters,
                       final Map<String, DoubleSeries> inputSeries) {
        super(VolProperty.getInstance(), inputParameters, inputSeries);
        this.sourceVolumes = inputSeries.get(VolProperty.INPUT_SERIES_VOLUMES);
        // The check runs after the super call, so the base class has already received the maps
        // when a missing series raises the IllegalArgumentException.
        if (this.sourceVolumes == null) {
            throw new IllegalArgumentException("No series: " + VolProperty.INPUT_SERIES_VOLUMES + " specified for study: " + VolProperty.getInstance().getStudyCode());
        }
    }

    public VolSettings(final DoubleSeries volumes) {
        this(buildInputParameters(),
                buildInputSeries(volumes));
    }

    private final static Map<String, Object> buildInputParameters() {
        return new HashMap<String, Object>();
    }

    private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries volumes) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(VolProperty.INPUT_SERIES_VOLUMES, volumes);
        return inputSeries;
    }

    public final static VolSettings getInstance(final Map<String, Object> inputParameters,
                                                final Map<String, DoubleSeries> inputSeries) {
        // Each call builds a new object; reuse of study instances happens in Vol's cache, not
        // here.
        return new VolSettings(inputParameters, inputSeries);
    }

    @Override
    public Map<String, Object> getInputParameters() {
        return buildInputParameters();
    }

    @Override
    public Map<String, DoubleSeries> getInputSeries() {
        // The map is rebuilt on every call, so changes to the returned map don't reach the stored
        // series.
        return buildInputSeries(this.sourceVolumes);
    }

    @Override
    public int getSourceMinimumPoints() {
        return StudyAlgorithm.VOL.getSourceMinimumPoints();
    }

    public DoubleSeries getSourceVolumes() {
        return this.sourceVolumes;
    }
}
