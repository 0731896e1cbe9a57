/*
 * Carries and validates the inputs of one momentum study: the period parameter and the closes
 * series, read from name-keyed maps under the MomentumProperty key constants. Both constructors
 * end in the map-based one. That constructor passes the raw maps to StudyDataSettings first, then
 * throws IllegalArgumentException if either value is missing. The getters rebuild fresh maps from
 * the stored fields, and getSourceMinimumPoints ties the required data length to
 * StudyAlgorithm.MOM.
 */
package com.veldefen.atas.framework.markets.studies.momentum;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class MomentumSettings
    extends StudyDataSettings
{
    private final int period;

    private final DoubleSeries sourceCloses;

    public MomentumSettings(final Map<String, Object> inputParameters,
                            final Map<String, DoubleSeries> inputSeries)
    {
        super(MomentumProperty.getInstance(), inputParameters, inputSeries);

        // Only presence is checked here; this constructor does not apply the range that
        // MomentumProperty declares.
        final Integer periodParameter = MomentumProperty.getInstance().getParameterValue(MomentumProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

        if(periodParameter == null)
            throw new IllegalArgumentException("No value for paramer: " + MomentumProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + MomentumProperty.getInstance()
                                                                                                                                                         .getStudyCode());
        this.period = periodParameter.intValue();

        this.sourceCloses = inputSeries.get(MomentumProperty.INPUT_SERIES_CLOSES);

        if(this.sourceCloses == null)
            throw new IllegalArgumentException("No series: " + MomentumProperty.INPUT_SERIES_CLOSES + " specified for study: " + MomentumProperty.getInstance().getStudyCode());
    }

    public MomentumSettings(final int period,
                            final DoubleSeries sourceCloses)
    {
        // Packs the typed values into maps so both ways of constructing share one validation path.
        this(buildInputParameters(period),
             buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(final int period)
    {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();

        inputParameters.put(MomentumProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses)
    {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(MomentumProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return inputSeries;
    }

    /**
     * Each call constructs new settings; nothing is looked up or reused.
     */
    public static final MomentumSettings getInstance(final Map<String, Object> inputParameters,
                                                     final Map<String, DoubleSeries> targetSeries)
    {
        return new MomentumSettings(inputParameters, targetSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters()
    {
        // Returns a new map on each call, so a caller's edits never reach the stored period.
        return buildInputParameters(period);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries()
    {
        return buildInputSeries(sourceCloses);
    }

    @Override
    public final int getPeriod()
    {
        return period;
    }

    public final DoubleSeries getSourceCloses()
    {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints()
    {
        // Delegates to StudyAlgorithm.MOM with the stored period, so the length rule stays with
        // the algorithm.
        return StudyAlgorithm.MOM.getSourceMinimumPoints(period);
    }
}
