package com.veldefen.atas.framework.markets.studies.rrc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Settings of the Rrc study: the period and the source closes series.
 */
public class RrcSettings extends StudyDataSettings {

    private final int period;

    private final DoubleSeries sourceCloses;

    /**
     * The period is boxed to Integer under the "period" key, which is the type the map constructor
     * reads back.
     */
    private static final Map<String, Object> buildInputParameters(final int period) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put(RrcProperty.INPUT_PARAMETER_PERIOD, period);
        return map;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();
        map.put(RrcProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return map;
    }

    /**
     * <p>Constructs a new StudySettings for Rrc
     * StudyData from the given maps of input parameters and input series.</p>
     *
     * @param inputParameters a map of parameter codes with their values; must contain the period.
     * @param inputSeries     a map of input series codes with the computed input series; must contain the closes.
     * @throws IllegalArgumentException if the period or the closes series is missing.
     */
    public RrcSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(RrcProperty.getInstance(), inputParameters, inputSeries);
        // The period must resolve to an Integer through the property. A null result is rejected,
        // so period is always set once construction succeeds.
        final Integer periodValue = RrcProperty.getInstance().getParameterValue(RrcProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
        if (periodValue==null) throw new IllegalArgumentException("No value for paramer: " + RrcProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + RrcProperty.getInstance().getStudyCode());
        this.period = periodValue.intValue();
        // The closes series must be present under "closes". A missing or null entry throws, which
        // is why getSourceCloses never returns null.
        this.sourceCloses = inputSeries.get(RrcProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses==null) throw new IllegalArgumentException("No series: " + RrcProperty.INPUT_SERIES_CLOSES + " specified for study: " + RrcProperty.getInstance().getStudyCode());
    }

    /**
     * Constructs a new StudySettings for Rrc
     * StudyData.
     *
     * @param period the period of the study
     * @param sourceCloses the source closes series
     */
    public RrcSettings(final int period, final DoubleSeries sourceCloses) {
        // The values are wrapped into maps so that both constructors go through the same checks
        // and the same superclass state.
        this(buildInputParameters(period),  buildInputSeries(sourceCloses));
    }

    /**
     * Creates a new {@code StudyDataSettings} from the given maps of input parameters and input series.
     *
     * @param inputParameters a map of parameter codes with their values.
     * @param inputSeries    a map of input series codes with the computed input series.
     */
    public static final RrcSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        return new RrcSettings(inputParameters, inputSeries);
    }

    /**
     * Returns the parameter values for this study settings, which can be used to reconstruct it.
     *
     * @return the parameters of this study settings, which can be used to reconstruct it.
     */
    @Override public final Map<String, Object> getInputParameters() {
        // A new map is built on each call, so changes made by a caller do not reach these
        // settings.
        return buildInputParameters(period);
    }

    /**
     * Returns the input series that have been used to construct these input settings.
     *
     * @return the input series that have been used to construct these input settings.
     */
    @Override public final Map<String, DoubleSeries> getInputSeries() {
        // A new map is built on each call. The series inside it is the same object that was given
        // at construction.
        return buildInputSeries(sourceCloses);
    }

    /**
     * {@inheritDoc}
     */
    @Override public final int getPeriod() {
        return period;
    }

    /**
     * The non-null closes series that is used as the source of the study.
     *
     * @return the non-null closes series that is used as the source of the study.
     */
    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override public int getSourceMinimumPoints() {
        // Delegates to the algorithm, which returns period itself: 20 for the default. Its compute
        // still needs more closes than that before it produces output.
        return StudyAlgorithm.RRC.getSourceMinimumPoints(period);
    }

}
