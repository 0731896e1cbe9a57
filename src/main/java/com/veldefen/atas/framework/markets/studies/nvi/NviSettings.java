/*
 * Carries the two input series an NVI study reads and rejects construction when either is absent.
 * It can be built from the framework's generic parameter and series maps, or directly from two
 * series. The direct form packs the series into a map and goes through the same checks. The maps
 * handed back are rebuilt from the stored fields on each call, so callers cannot change the
 * settings through them.
 */
package com.veldefen.atas.framework.markets.studies.nvi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class NviSettings extends StudyDataSettings {

    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceVolumes;

    public NviSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        // Java requires the super call first, so the base class gets the maps before the lookups
        // and checks below run.
        super(NviProperty.getInstance(), inputParameters, inputSeries);
        this.sourceCloses = inputSeries.get(NviProperty.INPUT_SERIES_CLOSES);
        // A missing key or a null value fails with IllegalArgumentException naming the key and the
        // study code.
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException(
                    "No series: " + NviProperty.INPUT_SERIES_CLOSES + " specified for study: " + NviProperty.getInstance().getStudyCode());
        }
        this.sourceVolumes = inputSeries.get(NviProperty.INPUT_SERIES_VOLUMES);
        if (this.sourceVolumes == null) {
            throw new IllegalArgumentException(
                    "No series: " + NviProperty.INPUT_SERIES_VOLUMES + " specified for study: " + NviProperty.getInstance().getStudyCode());
        }
    }

    public NviSettings(DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
        // HashMap accepts null values, so a null argument is stored and then rejected by the
        // checks in the main constructor.
        this(buildInputParameters(), buildInputSeries(sourceCloses, sourceVolumes));
    }

    private static final Map<String, Object> buildInputParameters() {
        Map<String, Object> inputParameters = new HashMap<String, Object>();

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(NviProperty.INPUT_SERIES_CLOSES, sourceCloses);
        inputSeries.put(NviProperty.INPUT_SERIES_VOLUMES, sourceVolumes);

        return inputSeries;
    }

    /**
     * Creates a new object on every call; nothing is cached at this level.
     */
    public static final NviSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        return new NviSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {

        // The study has no parameters, so each call returns a fresh empty map.
        return buildInputParameters();
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // Returns a new map on each call; changes to it do not reach the stored fields.
        return buildInputSeries(this.sourceCloses, this.sourceVolumes);
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Defers to the algorithm so the minimum is defined in one place.
        return StudyAlgorithm.NVI.getSourceMinimumPoints();
    }

    public final DoubleSeries getSourceVolumes() {
        return this.sourceVolumes;
    }
}
