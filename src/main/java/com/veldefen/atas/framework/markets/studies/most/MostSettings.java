/*
 * Carries and validates the inputs of one MOST study: the period, percentage and moving-average
 * algorithm parameters, plus the closes and volumes series. These are read from name-keyed maps
 * under the MostProperty key constants. Both constructors end in the map-based one, which hands
 * the raw maps to StudyDataSettings and then checks each value in turn, throwing
 * IllegalArgumentException for the first one missing. The getters rebuild fresh maps from the
 * stored fields. getSourceMinimumPoints reaches the Most study for these settings to learn what
 * its moving-average wrapper needs.
 */
package com.veldefen.atas.framework.markets.studies.most;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class MostSettings
    extends StudyDataSettings
{
    /**
     * Stored as the StudyAlgorithm instance itself; Most turns it into a wrapper by checking its
     * runtime class.
     */
    private final StudyAlgorithm movAlgo;

    private final double percentage;
    
    private final int period;

    private final DoubleSeries sourceCloses;
    private final DoubleSeries sourceVolumes;

    public MostSettings(final Map<String, Object> parameters,
                        final Map<String, DoubleSeries> series)
    {
        super(MostProperty.getInstance(), parameters, series);

        // Checks run in the order period, percentage, movAlgo, closes, volumes, so when several
        // are missing only the first is reported.
        final Integer periodParameter = MostProperty.getInstance()
                                                    .getParameterValue(MostProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);

        if(periodParameter == null)
            throw new IllegalArgumentException("No value for paramer: " + MostProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + MostProperty.getInstance()
                                                                                                                                                              .getStudyCode());
        this.period = periodParameter.intValue();

        final Double percentageParameter = MostProperty.getInstance()
                                                        .getParameterValue(MostProperty.INPUT_PARAMETER_PERCENTAGE, parameters, Double.class);

        if(percentageParameter == null)
            throw new IllegalArgumentException("No value for paramer: " + MostProperty.INPUT_PARAMETER_PERCENTAGE + " specified for study: " + MostProperty.getInstance()
                                                                                                                                                                  .getStudyCode());
        // Only presence is checked; this constructor does not apply the range declared in
        // MostProperty.
        this.percentage = percentageParameter;

        final StudyAlgorithm movAlgoParameter = MostProperty.getInstance()
                                                                        .getParameterValue(MostProperty.INPUT_PARAMETER_MOV_ALGO, parameters, StudyAlgorithm.class);

        if(movAlgoParameter == null || StudyAlgorithm.class.isInstance(movAlgoParameter) == false)
            throw new IllegalArgumentException("No value for paramer: " + MostProperty.INPUT_PARAMETER_MOV_ALGO + " specified for study: " + MostProperty.getInstance().getStudyCode());
        this.movAlgo = movAlgoParameter;
        
        this.sourceCloses = series.get(MostProperty.INPUT_SERIES_CLOSES);

        if(this.sourceCloses == null)
            throw new IllegalArgumentException("No series: " + MostProperty.INPUT_SERIES_CLOSES + " specified for study: " + MostProperty.getInstance().getStudyCode());

        sourceVolumes = series.get(MostProperty.INPUT_SERIES_VOLUMES);

        if(sourceVolumes == null)
            throw new IllegalArgumentException("No series: " + MostProperty.INPUT_SERIES_VOLUMES + " specified for study: " + MostProperty.getInstance().getStudyCode());
    }

    public MostSettings(final int period,
            final double percentage,
            final StudyAlgorithm movAlgo,
            final DoubleSeries sourceCloses,
            final DoubleSeries sourceVolumes)
    {
        // Packs the typed values into maps, with the percentage boxed to Double, so both ways of
        // constructing share the same validation.
        this(buildInputParameters(period, percentage, movAlgo),
                buildInputSeries(sourceCloses, sourceVolumes));
    }

    private static final Map<String, Object> buildInputParameters(final int period,
            final double percentage,
            final StudyAlgorithm movAlgo)
    {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();

        inputParameters.put(MostProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
        inputParameters.put(MostProperty.INPUT_PARAMETER_PERCENTAGE, percentage);
        inputParameters.put(MostProperty.INPUT_PARAMETER_MOV_ALGO, movAlgo);

        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses,
            final DoubleSeries sourceVolumes)
    {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

        inputSeries.put(MostProperty.INPUT_SERIES_CLOSES, sourceCloses);
        inputSeries.put(MostProperty.INPUT_SERIES_VOLUMES, sourceVolumes);

        return inputSeries;
    }

    /**
     * Each call constructs new settings; nothing is looked up or reused.
     */
    public static final MostSettings getInstance(final Map<String, Object> parameters,
                                                final Map<String, DoubleSeries> series)
    {
        return new MostSettings(parameters, series);
    }

    @Override
    public final Map<String, Object> getInputParameters()
    {
        // Returns a new map on each call, so a caller's edits never reach the stored values.
        return buildInputParameters(period, percentage, movAlgo);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries()
    {
        return buildInputSeries(sourceCloses, sourceVolumes);
    }

    public StudyAlgorithm getMovAlgo()
    {
        return movAlgo;
    }

    public double getPercentage()
    {
        return percentage;
    }

    @Override
    public int getPeriod()
    {
        return period;
    }

    public DoubleSeries getSourceCloses()
    {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints()
    {
        // Asks Most.getInstance, and through it the INSTANCES_CACHE of Most, for the study tied to
        // these settings, then takes the larger of the period and the wrapper's minimum; with
        // period 3 and a wrapper needing 5, the result is 5.
        return StudyAlgorithm.MOST.getSourceMinimumPoints(this.period, Most.getInstance(this).getMovAlgoWrapper());
    }

    public DoubleSeries getSourceVolumes()
    {
        return sourceVolumes;
    }
}
