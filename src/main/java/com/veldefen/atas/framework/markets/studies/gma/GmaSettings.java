/*
 * Holds the period, pole count and closes series for one study run, checked once at construction.
 * The map constructor reads period, then poles, then closes, and throws IllegalArgumentException
 * naming the first one missing. The typed constructor packs its arguments into maps and runs the
 * same checks. The map getters rebuild fresh maps from the fields on every call, so changes to a
 * returned map leave the settings untouched.
 */
package com.veldefen.atas.framework.markets.studies.gma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class GmaSettings extends StudyDataSettings {

    private final int period;
    private final int poles;
    private final DoubleSeries sourceCloses;

    public GmaSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(GmaProperty.getInstance(), inputParameters, inputSeries);
        final Integer periodInp = GmaProperty.getInstance().getParameterValue(GmaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
        if (periodInp == null) {
            throw new IllegalArgumentException("No value for paramer: " + GmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + GmaProperty.getInstance().getStudyCode());
        } else {
            period = periodInp.intValue();
        }
        // Poles are read after period, so when both are absent the exception names period.
        final Integer polesInp = GmaProperty.getInstance().getParameterValue(GmaProperty.INPUT_PARAMETER_POLES, inputParameters, Integer.class);
        if (polesInp == null) {
            throw new IllegalArgumentException("No value for paramer: " + GmaProperty.INPUT_PARAMETER_POLES + " specified for study: " + GmaProperty.getInstance().getStudyCode());
        } else {
            poles = polesInp.intValue();
        }
        sourceCloses = inputSeries.get(GmaProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + GmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + GmaProperty.getInstance().getStudyCode());
        }
    }

    public GmaSettings(final int period, final int poles,final DoubleSeries sourceCloses) {
        this(buildInputParameters(period,poles), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(final int period,final int poles) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(GmaProperty.INPUT_PARAMETER_PERIOD, period);
        // Both ints are boxed to Integer, which matches the Integer.class lookups in the map
        // constructor.
        inputParameters.put(GmaProperty.INPUT_PARAMETER_POLES, poles);
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(GmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return inputSeries;
    }

    /**
     * Builds a new object on each call; reuse of study instances is handled by Gma's cache, which
     * is looked up with these settings.
     */
    public static final GmaSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        return new GmaSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters(period,poles);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return period;
    }
    
    /**
     * Passed to GmaAlgo as s, which sets how many earlier outputs each step uses and how many
     * leading values are seeded straight from the source.
     */
    public final int getPoles() {
        return poles;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // The algorithm asks for 1 point whatever the period and poles are.
        return StudyAlgorithm.GMA.getSourceMinimumPoints(period,poles);
    }

}
