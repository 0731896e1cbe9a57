package com.veldefen.atas.framework.markets.studies.candlestickpattern;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * The settings of the CandleStickPattern study.
 *
 */
public class CandleStickPatternSettings
   extends StudyDataSettings
{
   /**
    * Number of decimal places of the tick size.
    */
   private final int pipSize;

   /**
    * True for a FX security.
    */
   private final boolean isForex;

   /**
    * Category of algorithm to apply.
    */
   private final CandleStickAlgo candleStickAlgo;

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
   public CandleStickPatternSettings(
         final Map<String, Object> inputParameters,
         final Map<String, DoubleSeries> inputSeries)
      {
      // super runs first and receives the raw maps; the checks below then read those same maps.
      super(CandleStickPatternProperty.getInstance(), inputParameters, inputSeries);

      // The null check has to come before the assignment, because unboxing a null Integer into the
      // int field would throw NullPointerException rather than the clearer
      // IllegalArgumentException. No range check is made here, so any int is accepted, including 0
      // or a negative value.
      Integer pipSizeTemp = CandleStickPatternProperty.getInstance().getParameterValue(CandleStickPatternProperty.INPUT_PARAMETER_PIP_SIZE, inputParameters, Integer.class);
      if (pipSizeTemp == null)
         {
         throw new IllegalArgumentException("No value for paramer: " + CandleStickPatternProperty.INPUT_PARAMETER_PIP_SIZE + " specified for study: " + CandleStickPatternProperty.getInstance().getStudyCode());
         }

      pipSize = pipSizeTemp;

      // Checked before unboxing into the boolean field, for the same reason as pipSize.
      Boolean isForexTemp = CandleStickPatternProperty.getInstance().getParameterValue(CandleStickPatternProperty.INPUT_PARAMETER_IS_FOREX, inputParameters, Boolean.class);
      if (isForexTemp == null)
         {
         throw new IllegalArgumentException("No value for paramer: " + CandleStickPatternProperty.INPUT_PARAMETER_IS_FOREX + " specified for study: " + CandleStickPatternProperty.getInstance().getStudyCode());
         }

      isForex = isForexTemp;

      // Rejected when absent or not a CandleStickAlgo. The accepted object is the one whose
      // compute methods run the whole study.
      CandleStickAlgo candleStickAlgoTemp = CandleStickPatternProperty.getInstance().getParameterValue(CandleStickPatternProperty.INPUT_PARAMETER_CANDLE_STICK_ALGO, inputParameters, CandleStickAlgo.class);
      if (candleStickAlgoTemp == null || !CandleStickAlgo.class.isInstance(candleStickAlgoTemp))
         {
         throw new IllegalArgumentException("No value for paramer: " + CandleStickPatternProperty.INPUT_PARAMETER_CANDLE_STICK_ALGO + " specified for study: " + CandleStickPatternProperty.getInstance().getStudyCode());
         }

      candleStickAlgo = candleStickAlgoTemp;

      // Parameters are checked before series, so when both are missing the parameter error is the
      // one reported. The series checks then follow the order opens, highs, lows, closes.
      sourceOpens = inputSeries.get(CandleStickPatternProperty.INPUT_SERIES_OPENS);

      if (sourceOpens == null)
         {
         throw new IllegalArgumentException("No series: " + CandleStickPatternProperty.INPUT_SERIES_OPENS + " specified for study: " + CandleStickPatternProperty.getInstance().getStudyCode());
         }

      sourceHighs = inputSeries.get(CandleStickPatternProperty.INPUT_SERIES_HIGHS);

      if (sourceHighs == null)
         {
         throw new IllegalArgumentException("No series: " + CandleStickPatternProperty.INPUT_SERIES_HIGHS + " specified for study: " + CandleStickPatternProperty.getInstance().getStudyCode());
         }

      sourceLows = inputSeries.get(CandleStickPatternProperty.INPUT_SERIES_LOWS);

      if (sourceLows == null)
         {
         throw new IllegalArgumentException("No series: " + CandleStickPatternProperty.INPUT_SERIES_LOWS + " specified for study: " + CandleStickPatternProperty.getInstance().getStudyCode());
         }

      sourceCloses = inputSeries.get(CandleStickPatternProperty.INPUT_SERIES_CLOSES);

      if (sourceCloses == null)
         {
         throw new IllegalArgumentException("No series: " + CandleStickPatternProperty.INPUT_SERIES_CLOSES + " specified for study: " + CandleStickPatternProperty.getInstance().getStudyCode());
         }
      }

   /**
    * Constructor of the settings object.
    *
    * <p>
    * @param pipSize number of decimal places of the tick size
    * @param isForex true for a FX security
    * @param candleStickAlgo category of algorithm to apply
    * @param sourceOpens the series with the opening prices to process
    * @param sourceHighs the series with the highest prices to process
    * @param sourceLows the series with the lowest prices to process
    * @param sourceCloses the series with the closing prices to process
    */
   public CandleStickPatternSettings(
         final int pipSize,
         final boolean isForex,
         final CandleStickAlgo candleStickAlgo,
         final DoubleSeries sourceOpens,
         final DoubleSeries sourceHighs,
         final DoubleSeries sourceLows,
         final DoubleSeries sourceCloses)
      {
      // Routes through the maps so that the typed constructor gets the same validation. A null
      // series here ends in IllegalArgumentException.
      this(buildInputParameters(pipSize, isForex, candleStickAlgo), buildInputSeries(sourceOpens, sourceHighs, sourceLows, sourceCloses));
      }

   /**
    * @return category of algorithm to apply
    */
   public CandleStickAlgo getCandleStickAlgo()
      {
      return candleStickAlgo;
      }

   @Override
   public int getSourceMinimumPoints()
      {
      // Always 1, taken from CANDLESTICK whichever pattern is selected; patterns that span more
      // bars get no larger minimum from here.
      return StudyAlgorithm.CANDLESTICK.getSourceMinimumPoints();
      }

   @Override
   public final Map<String, Object> getInputParameters()
      {
      // Rebuilt from the fields on each call, so passing the result back to the map constructor
      // gives settings with the same values.
      return buildInputParameters(pipSize, isForex, candleStickAlgo);
      }

   @Override
   public final Map<String, DoubleSeries> getInputSeries()
      {
      // A new map is built on each call, so changes made by the caller do not reach the series
      // held here.
      return buildInputSeries(sourceOpens, sourceHighs, sourceLows, sourceCloses);
      }

   /**
    * @return true for a FX security
    */
   public boolean getIsForex()
      {
      return isForex;
      }

   /**
    * @return number of decimal places of the tick size
    */
   public int getPipSize()
      {
      return pipSize;
      }

   /**
    * Retrieve the series with the closing prices of the bars used as input
    * for the calculation of the CandleStickPattern data.
    * <p>
    * @return the series with the closing prices of the bars used as input
    * for the calculation of the CandleStickPattern data
    */
   public DoubleSeries getSourceCloses()
      {
      return sourceCloses;
      }


   /**
    * Retrieve the series with the highest prices of the bars used as input
    * for the calculation of the CandleStickPattern data.
    * <p>
    * @return the series with the highest prices of the bars used as input
    * for the calculation of the CandleStickPattern data
    */
   public DoubleSeries getSourceHighs()
      {
      return sourceHighs;
      }

   /**
    * Retrieve the series with the lowest prices of the bars used as input
    * for the calculation of the CandleStickPattern data.
    * <p>
    * @return the series with the lowest prices of the bars used as input
    * for the calculation of the CandleStickPattern data
    */
   public DoubleSeries getSourceLows()
      {
      return sourceLows;
      }

   /**
    * Retrieve the series with the opening prices of the bars used as input
    * for the calculation of the CandleStickPattern data.
    * <p>
    * @return the series with the opening prices of the bars used as input
    * for the calculation of the CandleStickPattern data
    */
   public DoubleSeries getSourceOpens()
      {
      return sourceOpens;
      }

   /**
    * Creates a map containing the input parameters of this study set to the
    * given values.
    * <p>
    * @return a map containing the input parameters of this study set to the
    *     given values
    */
   private static final Map<String, Object> buildInputParameters(final int pipSize, final boolean isForex, final CandleStickAlgo candleStickAlgo)
      {
      Map<String, Object> inputParameters = new HashMap<String, Object>();
      // These keys must match the codes the map constructor reads. The int is auto-boxed to
      // Integer, the type getParameterValue is asked for.
      inputParameters.put(CandleStickPatternProperty.INPUT_PARAMETER_PIP_SIZE, pipSize);
      inputParameters.put(CandleStickPatternProperty.INPUT_PARAMETER_IS_FOREX, isForex);
      inputParameters.put(CandleStickPatternProperty.INPUT_PARAMETER_CANDLE_STICK_ALGO, candleStickAlgo);
      return inputParameters;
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
      inputSeries.put(CandleStickPatternProperty.INPUT_SERIES_OPENS, sourceOpens);
      inputSeries.put(CandleStickPatternProperty.INPUT_SERIES_HIGHS, sourceHighs);
      inputSeries.put(CandleStickPatternProperty.INPUT_SERIES_LOWS, sourceLows);
      inputSeries.put(CandleStickPatternProperty.INPUT_SERIES_CLOSES, sourceCloses);
      return inputSeries;
      }

   static public final CandleStickPatternSettings getInstance(
         final Map<String, Object> inputParameters,
         final Map<String, DoubleSeries> inputSeries)
      {
      // Always returns a new object; nothing is cached at this level.
      return new CandleStickPatternSettings(inputParameters, inputSeries);
      }
   }
