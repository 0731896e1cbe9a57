/*
 * Carries the two input series an OBV study reads and refuses to construct without either. It is
 * built from the framework's generic maps, or from two series that are packed into a map and pass
 * through the same checks. The parameter and series maps it hands back are rebuilt on each call,
 * so changes to them never reach the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.obv;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class ObvSettings extends StudyDataSettings {

    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceVolumes;

    public ObvSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        // The super call must come first in Java, so the base class sees the maps before the
        // checks below.
        super(ObvProperty.getInstance(), inputParameters, inputSeries);
        this.sourceCloses = inputSeries.get(ObvProperty.INPUT_SERIES_CLOSES);
        // A missing key or a null value fails with IllegalArgumentException naming the key and the
        // study code.
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException(
                    "No series: " + ObvProperty.INPUT_SERIES_CLOSES + " specified for study: " + ObvProperty.getInstance().getStudyCode());
        }
        this.sourceVolumes = inputSeries.get(ObvProperty.INPUT_SERIES_VOLUMES);
        if (this.sourceVolumes == null) {
            throw new IllegalArgumentException(
                    "No series: " + ObvProperty.INPUT_SERIES_VOLUMES + " specified for study: " + ObvProperty.getInstance().getStudyCode());
        }
    }

    public ObvSettings(DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
        // HashMap keeps null values, so a null argument reaches the checks and is rejected there.
        this(buildInputParameters(), buildInputSeries(sourceCloses, sourceVolumes));
    }

    private static final Map<String, Object> buildInputParameters() {
        Map<String, Object> inputParameters = new HashMap<String, Object>();

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(ObvProperty.INPUT_SERIES_CLOSES, sourceCloses);
        inputSeries.put(ObvProperty.INPUT_SERIES_VOLUMES, sourceVolumes);

        return inputSeries;
    }

    /**
     * Creates a new object on every call; no caching happens here.
     */
    public static final ObvSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        return new ObvSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {

        // OBV has no parameters, so each call returns a new empty map.
        return buildInputParameters();
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // A new map on each call, built from the stored fields.
        return buildInputSeries(this.sourceCloses, this.sourceVolumes);
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Defers to the algorithm so the minimum lives in one place.
        return StudyAlgorithm.OBV.getSourceMinimumPoints();
    }

    public final DoubleSeries getSourceVolumes() {
        return this.sourceVolumes;
    }
}
