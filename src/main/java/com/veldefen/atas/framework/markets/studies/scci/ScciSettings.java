/*
 * Holds validated SCCI inputs, the period and the highs, lows and closes series. The map
 * constructor checks each key and throws IllegalArgumentException for the first missing one; the
 * typed constructor wraps its arguments into maps and delegates to it, so every path is validated
 * the same way. getInputParameters and getInputSeries rebuild maps from the fields, while Scci
 * reads the typed getters when computing.
 */
package com.veldefen.atas.framework.markets.studies.scci;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class ScciSettings
    extends StudyDataSettings
{
    // PERIOD
    private final int period;

    // SOURCE
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;

    // CONSTRUCTOR
    public ScciSettings
    (
        final Map<String, Object> inputParameters, 
        final Map<String, DoubleSeries> inputSeries
    )
    {
        // The superclass receives the property and the raw maps first, as Java requires; the
        // checks below then run in the order period, highs, lows, closes.
        super(ScciProperty.getInstance(), inputParameters, inputSeries);

        // PERIOD
        final Integer period = ScciProperty.getInstance().getParameterValue(ScciProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

        // Rejected before the unboxing at the assignment below, which would otherwise throw
        // NullPointerException.
        if (period == null)
        {
            throw new IllegalArgumentException("No value for paramer: " + ScciProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + ScciProperty.getInstance().getStudyCode());
        }

        this.period = period;

        // SOURCE HIGHS
        final DoubleSeries sh = inputSeries.get(ScciProperty.INPUT_SERIES_HIGHS);

        // Map.get yields null both for an absent key and for a key mapped to null, so either case
        // is rejected.
        if (sh == null)
        {
            throw new IllegalArgumentException("No series: " + ScciProperty.INPUT_SERIES_HIGHS + " specified for study: " + ScciProperty.getInstance().getStudyCode());
        }

        this.sourceHighs = sh;

        // SOURCE LOWS
        final DoubleSeries sl = inputSeries.get(ScciProperty.INPUT_SERIES_LOWS);

        if (sl == null)
        {
            throw new IllegalArgumentException("No series: " + ScciProperty.INPUT_SERIES_LOWS + " specified for study: " + ScciProperty.getInstance().getStudyCode());
        }

        this.sourceLows = sl;

        // SOURCE CLOSE
        final DoubleSeries sc = inputSeries.get(ScciProperty.INPUT_SERIES_CLOSES);

        if (sc == null)
        {
            throw new IllegalArgumentException("No series: " + ScciProperty.INPUT_SERIES_CLOSES + " specified for study: " + ScciProperty.getInstance().getStudyCode());
        }

        this.sourceCloses = sc;
    }

    // CONSTRUCTOR
    public ScciSettings
    (
        final int period,
        final DoubleSeries sourceHighs,
        final DoubleSeries sourceLows,
        final DoubleSeries sourceCloses
    )
    {
        // A null series passed here reaches the map constructor and is rejected there with the
        // same message.
        this
        (
            ScciSettings.buildInputParameters(period),
            ScciSettings.buildInputSeries(sourceHighs, sourceLows, sourceCloses)
        );
    }

    // BUILD INPUT PARAMETERS
    private static final Map<String, Object> buildInputParameters
    (
        final int period

    )
    {
        // A new map is built on every call, so callers that modify it leave the settings
        // unchanged.
        final Map<String, Object> buildInputParameters = new HashMap<String, Object>();

        buildInputParameters.put(ScciProperty.INPUT_PARAMETER_PERIOD, period);

        return (buildInputParameters);
    }

    // BUILD INPUT SERIES
    private static final Map<String, DoubleSeries> buildInputSeries
    (
        final DoubleSeries sourceHighs,
        final DoubleSeries sourceLows,
        final DoubleSeries sourceCloses
    )
    {
        final Map<String, DoubleSeries> buildInputSeries = new HashMap<String, DoubleSeries>();

        buildInputSeries.put(ScciProperty.INPUT_SERIES_HIGHS, sourceHighs);
        buildInputSeries.put(ScciProperty.INPUT_SERIES_LOWS, sourceLows);
        buildInputSeries.put(ScciProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return (buildInputSeries);
    }

    // GET INSTANCE
    public static final ScciSettings getInstance
    (
        final Map<String, Object> inputParameters, 
        final Map<String, DoubleSeries> inputSeries
    )
    {
        return new ScciSettings(inputParameters, inputSeries);
    }

    // GET INPUT PARAMETERS
    @Override
    public final Map<String, Object> getInputParameters()
    {
        // The period is boxed into a fresh map keyed by the parameter name, the shape the map
        // constructor reads.
        return ScciSettings.buildInputParameters(this.period);
    }

    // GET INPUT SERIES
    @Override
    public final Map<String, DoubleSeries> getInputSeries()
    {
        // Only the map is new; the series objects in it are the ones held in the fields.
        return ScciSettings.buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses);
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

    // GET SOURCE HIGHS
    public final DoubleSeries getSourceHighs()
    {
        return this.sourceHighs;
    }

    // GET SOURCE LOWS
    public final DoubleSeries getSourceLows()
    {
        return sourceLows;
    }

    // GET SOURCE MINIMUM POINTS
    @Override
    public int getSourceMinimumPoints()
    {
        // Delegates to the algorithm: period 14 gives 2 * 14 + 3 = 31 points.
        return StudyAlgorithm.SCCI.getSourceMinimumPoints(this.period);
    }
}
