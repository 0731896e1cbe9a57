package com.veldefen.atas.framework.markets.studies.bop;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * The settings of the BOP study.
 *
 */
public class BopSettings
   extends StudyDataSettings
{
   /**
    * Source series opens.
    * <p>
    */
   private final DoubleSeries sourceOpens;

   /**
    * Source series highs.
    * <p>
    */
   private final DoubleSeries sourceHighs;

   /**
    * Source series lows.
    * <p>
    */
   private final DoubleSeries sourceLows;

   /**
    * Source series closes.
    * <p>
    */
   private final DoubleSeries sourceCloses;

   /**
    * Constructor of the settings object.
    *
    * <p>
    * @param inputParameters the map with the parameter values
    * @param inputSeries the map with the input series instances
    */
   public BopSettings(
         final Map<String, Object> inputParameters,
         final Map<String, DoubleSeries> inputSeries)
      {
      // The superclass receives the maps before any check below runs, so a missing series is
      // reported only after super has run.
      super(BopProperty.getInstance(), inputParameters, inputSeries);

      // Each series is looked up by its code. A missing key and a key mapped to null are both
      // rejected.
      sourceOpens = inputSeries.get(BopProperty.INPUT_SERIES_OPENS);

      // The checks run in the order opens, highs, lows, closes, so the exception names only the
      // first missing series.
      if (sourceOpens == null)
         {
         throw new IllegalArgumentException("No series: " + BopProperty.INPUT_SERIES_OPENS + " specified for study: " + BopProperty.getInstance().getStudyCode());
         }

      sourceHighs = inputSeries.get(BopProperty.INPUT_SERIES_HIGHS);

      if (sourceHighs == null)
         {
         throw new IllegalArgumentException("No series: " + BopProperty.INPUT_SERIES_HIGHS + " specified for study: " + BopProperty.getInstance().getStudyCode());
         }

      sourceLows = inputSeries.get(BopProperty.INPUT_SERIES_LOWS);

      if (sourceLows == null)
         {
         throw new IllegalArgumentException("No series: " + BopProperty.INPUT_SERIES_LOWS + " specified for study: " + BopProperty.getInstance().getStudyCode());
         }

      sourceCloses = inputSeries.get(BopProperty.INPUT_SERIES_CLOSES);

      if (sourceCloses == null)
         {
         throw new IllegalArgumentException("No series: " + BopProperty.INPUT_SERIES_CLOSES + " specified for study: " + BopProperty.getInstance().getStudyCode());
         }
      }

   /**
    * Constructor of the settings object.
    *
    * <p>
    * @param sourceOpens the series with the opens to process
    * @param sourceHighs the series with the highest values to process
    * @param sourceLows the series with the lowest values to process
    * @param sourceCloses the series with the closing prices to process
    */
   public BopSettings(
         final DoubleSeries sourceOpens,
         final DoubleSeries sourceHighs,
         final DoubleSeries sourceLows,
         final DoubleSeries sourceCloses)
      {
      // Goes through the map constructor so that both construction paths perform the same null
      // checks. A null argument here ends in IllegalArgumentException.
      this(buildInputParameters(), buildInputSeries(sourceOpens, sourceHighs, sourceLows, sourceCloses));
      }


   @Override
   public int getSourceMinimumPoints()
      {
      // The minimum comes from the BOP algorithm, which returns 1.
      return StudyAlgorithm.BOP.getSourceMinimumPoints();
      }

   @Override
   public final Map<String, Object> getInputParameters()
      {
      // Returns a new empty map on every call, since BOP has no parameters.
      return buildInputParameters();
      }

   @Override
   public final Map<String, DoubleSeries> getInputSeries()
      {
      // The map is rebuilt on each call, so a caller changing it does not change the series held
      // here.
      return buildInputSeries(sourceOpens, sourceHighs, sourceLows, sourceCloses);
      }

   public final DoubleSeries getSourceCloses()
      {
      return sourceCloses;
      }


   /**
    * Retrieve the series with the opening values of the bars used as input
    * for the calculation of the BOP data.
    * <p>
    * @return the series with the opening values of the bars used as input
    * for the calculation of the BOP data
    */
   public final DoubleSeries getSourceOpens()
      {
      return sourceOpens;
      }

   public final DoubleSeries getSourceHighs()
      {
      return sourceHighs;
      }

   public final DoubleSeries getSourceLows()
      {
      return sourceLows;
      }

   /**
    * Creates a map containing the input parameters of this study; the BOP
    * study has none, so the map is empty.
    * <p>
    * @return a map containing the input parameters of this study
    */
   private static final Map<String, Object> buildInputParameters()
      {
      return new HashMap<String, Object>();
      }

   /**
    * Creates a map containing the input series of this study, keyed by
    * the series codes.
    * <p>
    * @return a map containing the input series of this study
    */
   private static final Map<String, DoubleSeries> buildInputSeries(
         final DoubleSeries sourceOpens,
         final DoubleSeries sourceHighs,
         final DoubleSeries sourceLows,
         final DoubleSeries sourceCloses)
      {
      Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
      inputSeries.put(BopProperty.INPUT_SERIES_OPENS, sourceOpens);
      inputSeries.put(BopProperty.INPUT_SERIES_HIGHS, sourceHighs);
      inputSeries.put(BopProperty.INPUT_SERIES_LOWS, sourceLows);
      inputSeries.put(BopProperty.INPUT_SERIES_CLOSES, sourceCloses);
      return inputSeries;
      }

   public static final BopSettings getInstance(
         final Map<String, Object> inputParameters,
         final Map<String, DoubleSeries> inputSeries)
      {
      // Always builds a new settings object; nothing is cached at this level.
      return new BopSettings(inputParameters, inputSeries);
      }

   }
