/*
 * Holds validated SCOG inputs: the period and the closes series. The map constructor checks both
 * and throws IllegalArgumentException for the first missing one; the typed constructor wraps its
 * arguments into maps and delegates, so both paths pass the same checks. The getters feed Scog's
 * computations, and getSourceMinimumPoints defers to the algorithm.
 */
package com.veldefen.atas.framework.markets.studies.scog;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class ScogSettings
    extends StudyDataSettings
{
    // PERIOD
    private final int period;

    // SOURCE
    private final DoubleSeries sourceCloses;

    // CONSTRUCTOR
    public ScogSettings
    (
        final Map<String, Object> inputParameters, 
        final Map<String, DoubleSeries> inputSeries
    )
    {
        // The superclass gets the property and raw maps before any checks, as Java requires the
        // super call first.
        super(ScogProperty.getInstance(), inputParameters, inputSeries);

        // PERIOD
        final Integer period = ScogProperty.getInstance().getParameterValue(ScogProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

        // Rejected before the unboxing below, which would otherwise throw NullPointerException.
        if (period == null)
        {
            throw new IllegalArgumentException("No value for paramer: " + ScogProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + ScogProperty.getInstance().getStudyCode());
        }

        this.period = period;

        // SOURCE CLOSES
        final DoubleSeries sc = inputSeries.get(ScogProperty.INPUT_SERIES_CLOSES);

        // Map.get returns null for an absent key and for a key mapped to null; both are rejected.
        if (sc == null)
        {
            throw new IllegalArgumentException("No series: " + ScogProperty.INPUT_SERIES_CLOSES + " specified for study: " + ScogProperty.getInstance().getStudyCode());
        }

        this.sourceCloses = sc;
    }

    // CONSTRUCTOR
    public ScogSettings
    (
        final int period,
        final DoubleSeries sourceCloses
    )
    {
        // A null closes series given here is rejected by the map constructor it delegates to.
        this
        (
            ScogSettings.buildInputParameters(period),
            ScogSettings.buildInputSeries(sourceCloses)
        );
    }

    // BUILD INPUT PARAMETERS
    private static final Map<String, Object> buildInputParameters
    (
        final int period
    )
    {
        final Map<String, Object> buildInputParameters = new HashMap<String, Object>();

        buildInputParameters.put(ScogProperty.INPUT_PARAMETER_PERIOD, period);

        return (buildInputParameters);
    }

    // BUILD INPUT SERIES
    private static final Map<String, DoubleSeries> buildInputSeries
    (
        final DoubleSeries sourceCloses
    )
    {
        final Map<String, DoubleSeries> buildInputSeries = new HashMap<String, DoubleSeries>();

        buildInputSeries.put(ScogProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return (buildInputSeries);
    }

    // GET INSTANCE
    public static final ScogSettings getInstance
    (
        final Map<String, Object> inputParameters, 
        final Map<String, DoubleSeries> inputSeries
    )
    {
        return new ScogSettings(inputParameters, inputSeries);
    }

    // GET INPUT PARAMETERS
    @Override
    public final Map<String, Object> getInputParameters()
    {
        // A fresh map is built per call, so changes to it do not reach the stored period.
        return ScogSettings.buildInputParameters(this.period);
    }

    // GET INPUT SERIES
    @Override
    public final Map<String, DoubleSeries> getInputSeries()
    {
        return ScogSettings.buildInputSeries(this.sourceCloses);
    }

    // GET PERIOD
    @Override
    public final int getPeriod()
    {
        return this.period;
    }

    // GET SOURCE CLOSES
    public final DoubleSeries getSourceCloses()
    {
        return this.sourceCloses;
    }

    // GET SOURCE MINIMUM POINTS
    @Override
    public int getSourceMinimumPoints()
    {
        // Period 10 gives 2 * 10 + 4 = 24 points.
        return StudyAlgorithm.SCOG.getSourceMinimumPoints(this.period);
    }
}
