package com.veldefen.atas.framework.markets.studies.scc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Immutable SCC inputs: alpha, period and the closes series, checked on construction.
 */
public class SccSettings extends StudyDataSettings
{
    //================ PARAMETERS ==============//
    /** Parameters values */
    private final double alpha;
    private final int period;

    //================ INPUT SERIES ==============//
    /** Input source series */
    private final DoubleSeries sourceCloses;

    //================ CONSTRUCTORS ==============//
    /** Creates new SCCSettings
     *
     * @param inputParameters   The parameters
     * @param inputSeries       The series
     */
    public SccSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
    {
        super(SccProperty.getInstance(), inputParameters, inputSeries);

        // Alpha is read as a Double. Without a value construction fails with
        // IllegalArgumentException.
        Double alpha = SccProperty.getInstance().getParameterValue(SccProperty.INPUT_PARAMETER_ALPHA, inputParameters, Double.class);
        if (alpha == null) throw new IllegalArgumentException("No value for paramer: " + SccProperty.INPUT_PARAMETER_ALPHA + " specified for study: " +  SccProperty.getInstance().getStudyCode());
        this.alpha = alpha;

       // Period is read as an Integer and checked the same way as alpha.
       Integer period = SccProperty.getInstance().getParameterValue(SccProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
       if (period == null) throw new IllegalArgumentException("No value for paramer: " + SccProperty.INPUT_PARAMETER_PERIOD + " specified for study: " +  SccProperty.getInstance().getStudyCode());
       this.period = period;

        // Closes must be present under its code. A null entry throws, so getSourceCloses never
        // returns null.
        this.sourceCloses = inputSeries.get(SccProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) throw new IllegalArgumentException("No series: " + SccProperty.INPUT_SERIES_CLOSES + " specified for study: " +  SccProperty.getInstance().getStudyCode());
    }

    /** Creates new settings
     *
     * @param alpha The Alpha
     * @param period The Period
     * @param sourceCloses The closes
     */
    public SccSettings(double alpha, int period, DoubleSeries sourceCloses)
    {
        // Values go into maps and through the map constructor, so both paths share the same
        // checks.
        this(buildInputParameters(alpha, period), buildInputSeries(sourceCloses));
    }

    /** Build parameters from constructor values */
    private static final Map<String, Object> buildInputParameters(double alpha, int period)
    {
        Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(SccProperty.INPUT_PARAMETER_ALPHA, alpha);
        inputParameters.put(SccProperty.INPUT_PARAMETER_PERIOD, period);
        return inputParameters;
    }

    /** Build input series from constructor values */
    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses)
    {
        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(SccProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return inputSeries;
    }

    //================ STATIC GETTER ==============//

    /** Return the instance
     *
     * @param inputParameters   The parameters
     * @param inputSeries       The series
     *
     * @return settings
     */
    public static final SccSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
    {
        // Always builds a new settings object.
        return new SccSettings(inputParameters, inputSeries);
    }

    //================ GETTERS ==============//
    /** Get the Alpha
     *
     * @return The alpha
     */
    public final double getAlpha()
    {
        return alpha;
    }

    /** Get the input parameters
     *
     * @return The parameters
     */
    @Override
    public final Map<String, Object> getInputParameters(){
        // A new map on every call, so callers changing it don't affect these settings.
        return buildInputParameters(alpha, period);
    }

    /** Get the input series
     *
     * @return The series
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries(){
        // A new map on every call, holding the same closes reference.
        return buildInputSeries(sourceCloses);
    }

    /** Get the Period
     *
     * @return The period
     */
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
   public int getSourceMinimumPoints(){
      // Delegates to the algorithm: period + 6, so 20 for the default 14.
      return StudyAlgorithm.SCC.getSourceMinimumPoints(period);
   }
}
