/*
 * Holds one study's validated inputs: the two limits and the closes series. The map constructor
 * passes the raw maps to the base class, then reads each value by its property key and throws
 * IllegalArgumentException for any that is missing. The typed constructor builds those maps first
 * and goes through the same checks. The getters rebuild fresh maps from the stored fields rather
 * than returning the maps supplied.
 */
package com.veldefen.atas.framework.markets.studies.mamafama;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MamaFamaSettings extends StudyDataSettings
{
    //-- Properties
    private final double           fastLimit;
    private final double           slowLimit;
    private final DoubleSeries     sourceCloses;

    //-- Construction
    public MamaFamaSettings(Map<String, Object>       inputParameters,
                            Map<String, DoubleSeries> inputSeries)
    {
        super(MamaFamaProperty.getInstance(), inputParameters, inputSeries);

        // Initialize input parameters
        final Double localFastLimit =
            MamaFamaProperty.getInstance().getParameterValue(
                MamaFamaProperty.INPUT_PARAMETER_FAST_LIMIT,
                inputParameters,
                Double.class);

        // A null result stops construction. The checks run fastLimit, then slowLimit, then closes,
        // so the first missing entry decides the message.
        if (localFastLimit == null)
        {
            throw new IllegalArgumentException(
                "No value for paramer: " + MamaFamaProperty.INPUT_PARAMETER_FAST_LIMIT
                    + " specified for study: " + MamaFamaProperty.getInstance().getStudyCode());
        }

        this.fastLimit = localFastLimit.doubleValue();

        final Double localSlowLimit =
            MamaFamaProperty.getInstance().getParameterValue(
                MamaFamaProperty.INPUT_PARAMETER_SLOW_LIMIT,
                inputParameters,
                Double.class);

        if (localSlowLimit == null)
        {
            throw new IllegalArgumentException(
                "No value for paramer: " + MamaFamaProperty.INPUT_PARAMETER_SLOW_LIMIT
                    + " specified for study: " + MamaFamaProperty.getInstance().getStudyCode());
        }

        this.slowLimit = localSlowLimit.doubleValue();

        // Initialize input series
        this.sourceCloses = inputSeries.get(MamaFamaProperty.INPUT_SERIES_CLOSES);

        if (this.sourceCloses == null)
        {
            throw new IllegalArgumentException(
                "No series: " + MamaFamaProperty.INPUT_SERIES_CLOSES
                    + " specified for study: " + MamaFamaProperty.getInstance().getStudyCode());
        }
    }

    public MamaFamaSettings(double fastLimit, double slowLimit, DoubleSeries sourceQuotes)
    {
        // Delegates so both constructors share one validation path, with sourceQuotes filed under
        // the closes key.
        this(
           MamaFamaSettings.buildInputParameters(fastLimit, slowLimit),
           MamaFamaSettings.buildInputSeries(sourceQuotes));
    }

    //-- Helpers
    private static final Map<String, Object> buildInputParameters(double fastLimit, double slowLimit)
    {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(MamaFamaProperty.INPUT_PARAMETER_FAST_LIMIT, Double.valueOf(fastLimit));
        inputParameters.put(MamaFamaProperty.INPUT_PARAMETER_SLOW_LIMIT, Double.valueOf(slowLimit));
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries source)
    {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(MamaFamaProperty.INPUT_SERIES_CLOSES, source);
        return inputSeries;
    }

    //-- Properties
    public static final MamaFamaSettings getInstance(Map<String, Object>       inputParameters,
                                                     Map<String, DoubleSeries> inputSeries)
    {
        // Builds a new settings object on every call; no instance is shared.
        return new MamaFamaSettings(inputParameters, inputSeries);
    }

    public final double getFastLimit()
    {
        return this.fastLimit;
    }

    @Override public final Map<String, Object> getInputParameters()
    {
        // Returns a new HashMap on each call, so changes a caller makes to it do not reach the
        // stored limits.
        return MamaFamaSettings.buildInputParameters(this.fastLimit, this.slowLimit);
    }

    @Override public final Map<String, DoubleSeries> getInputSeries()
    {
        // Also a new map on each call, though the series inside is the stored reference.
        return MamaFamaSettings.buildInputSeries(this.sourceCloses);
    }

    public final double getSlowLimit()
    {
        return this.slowLimit;
    }

    public final DoubleSeries getSourceCloses()
    {
        return this.sourceCloses;
    }


    @Override public int getSourceMinimumPoints()
    {
        // Asks the algorithm constant for its minimum with these limits.
        return StudyAlgorithm.MAMA_FAMA.getSourceMinimumPoints(this.fastLimit, this.slowLimit);
    }
}
