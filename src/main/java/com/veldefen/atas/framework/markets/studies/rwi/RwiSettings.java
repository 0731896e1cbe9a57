package com.veldefen.atas.framework.markets.studies.rwi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Immutable RWI inputs: the period and the three source series, checked on construction.
 */
public class RwiSettings extends StudyDataSettings
{
   //================ PARAMETERS ==============//
   /**
    * Parameters values
    */
   private final int period;

   //================ INPUT SERIES ==============//
   /**
    * Input source series
    */
   private final DoubleSeries sourceHighs;
   private final DoubleSeries sourceLows;
   private final DoubleSeries sourceCloses;

   //================ CONSTRUCTORS ==============//
   /**
    * Creates new RWISettings
    *
    * @param inputParameters The parameters
    * @param inputSeries     The series
    */
   public RwiSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
   {
      super(RwiProperty.getInstance(), inputParameters, inputSeries);

      // Period is read through RwiProperty as an Integer. Without a value construction fails with
      // IllegalArgumentException.
      Integer period = RwiProperty.getInstance().getParameterValue(RwiProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
      if (period == null) throw new IllegalArgumentException("No value for paramer: " + RwiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + RwiProperty.getInstance().getStudyCode());
      this.period = period;

      // Each source series must be present under its code. A null entry throws, so getters never
      // return null.
      this.sourceHighs = inputSeries.get(RwiProperty.INPUT_SERIES_HIGHS);
      if (sourceHighs == null) throw new IllegalArgumentException("No series: " + RwiProperty.INPUT_SERIES_HIGHS + " specified for study: " + RwiProperty.getInstance().getStudyCode());
      this.sourceLows = inputSeries.get(RwiProperty.INPUT_SERIES_LOWS);
      if (sourceLows == null) throw new IllegalArgumentException("No series: " + RwiProperty.INPUT_SERIES_LOWS + " specified for study: " + RwiProperty.getInstance().getStudyCode());
      this.sourceCloses = inputSeries.get(RwiProperty.INPUT_SERIES_CLOSES);
      if (sourceCloses == null) throw new IllegalArgumentException("No series: " + RwiProperty.INPUT_SERIES_CLOSES + " specified for study: " + RwiProperty.getInstance().getStudyCode());
   }

   /**
    * Creates new settings
    *
    * @param period The Period
    * @param unused Not used
    * @param sourceHighs The highs
    * @param sourceLows The lows
    * @param sourceCloses The closes
    */
   public RwiSettings(int period, int unused, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses)
   {
      // The int named unused is ignored. Values go into maps and through the map constructor, so
      // both paths share the same checks.
      this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
   }

   /**
    * Build parameters from constructor values
    */
   private static final Map<String, Object> buildInputParameters(int period)
   {
      Map<String, Object> inputParameters = new HashMap<String, Object>();
      inputParameters.put(RwiProperty.INPUT_PARAMETER_PERIOD, period);
      return inputParameters;
   }

   /**
    * Build input series from constructor values
    */
   private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses)
   {
      Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
      inputSeries.put(RwiProperty.INPUT_SERIES_HIGHS, sourceHighs);
      inputSeries.put(RwiProperty.INPUT_SERIES_LOWS, sourceLows);
      inputSeries.put(RwiProperty.INPUT_SERIES_CLOSES, sourceCloses);
      return inputSeries;
   }

   //================ STATIC GETTER ==============//

   /**
    * Return the instance
    *
    * @param inputParameters The parameters
    * @param inputSeries     The series
    * @return settings
    */
   public static final RwiSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
   {
      // Always builds a new settings object. No caching happens here.
      return new RwiSettings(inputParameters, inputSeries);
   }

   //================ GETTERS ==============//

   /**
    * Get the input parameters
    *
    * @return The parameters
    */
   @Override
   public final Map<String, Object> getInputParameters()
   {
      // A new map is built on every call, so callers changing it don't affect these settings.
      return buildInputParameters(period);
   }

   /**
    * Get the input series
    *
    * @return The series
    */
   @Override
   public final Map<String, DoubleSeries> getInputSeries()
   {
      // A new map on every call, holding the same three series references.
      return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
   }

   /**
    * Get the Period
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

   public final DoubleSeries getSourceHighs()
   {
      return sourceHighs;
   }

   public final DoubleSeries getSourceLows()
   {
      return sourceLows;
   }

   @Override
   public int getSourceMinimumPoints(){
      // Delegates to the algorithm: period + 1, so 15 for the default 14.
      return StudyAlgorithm.RWI.getSourceMinimumPoints(period);
   }
}
