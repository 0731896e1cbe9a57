package com.veldefen.atas.framework.markets.studies.candlestickpattern;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.BooleanDomain;
import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;
import unnamed.DomainArrayType;

/**
 * The properties associated with the CandleStickPattern study.
 *
 */
public class CandleStickPatternProperty
   extends StudyProperty
{

   /** The code of the algorithm executed by this study. */
   static public final String STUDY_CODE = StudyAlgorithm.CANDLESTICK.getCode();

   /** The code of the pip size as a negative power of 10. */
   static public final String INPUT_PARAMETER_PIP_SIZE = "pipSize";

   /** The code of the isForex parameter.  */
   static public final String INPUT_PARAMETER_IS_FOREX = "isForex";

   /** The candle stick algo parameter.  */
   static public final String INPUT_PARAMETER_CANDLE_STICK_ALGO = "candleStickAlgo";

   /** The code of the input series containing the opens. */
   static public final String INPUT_SERIES_OPENS = "opens";

   /** The code of the input series containing the highs. */
   static public final String INPUT_SERIES_HIGHS = "highs";

   /** The code of the input series containing the lows. */
   static public final String INPUT_SERIES_LOWS = "lows";

   /** The code of the input series containing the closes. */
   static public final String INPUT_SERIES_CLOSES = "closes";

   /** The code of the output series containing the pattern data. */
   static public final String OUTPUT_SERIES_MAIN = "main";

   /**
    * Constructor of the property object.
    * <p>
    */
   private CandleStickPatternProperty()
      {
      super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
      }

   private static List<StudyParameterProperty> buildInputParameters()
      {
      // Parameters are added in the order pip size, isForex, algorithm. properties.size() gives
      // them positions 0, 1 and 2, so reordering the adds renumbers them.
      List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(3);
      // Defaults to 4, which CandleStickPattern turns into a tick size of 0.0001. The range object
      // is built from 1, 6 and 1.
      properties.add(new StudyParameterProperty(
            properties.size(),
            STUDY_CODE,
            INPUT_PARAMETER_PIP_SIZE,
            4,
            new IntegerRange(1, 6, 1)));

      // Defaults to TRUE, and the domain offers exactly the two boolean values.
      properties.add(new StudyParameterProperty(
            properties.size(),
            STUDY_CODE,
            INPUT_PARAMETER_IS_FOREX,
            Boolean.TRUE,
            new BooleanDomain(new Boolean[] { Boolean.TRUE, Boolean.FALSE })));

      // The default is the first entry of the domain. An algorithm missing from this array is not
      // among the values offered for selection.
      properties.add(new StudyParameterProperty(
            properties.size(),
            STUDY_CODE,
            INPUT_PARAMETER_CANDLE_STICK_ALGO,
            StudyAlgorithm.BEARISHBELTHOLD,
            new DomainArrayType(new CandleStickAlgo[] {
                  StudyAlgorithm.BEARISHBELTHOLD,
                  StudyAlgorithm.BEARISHENGULFING,
                  StudyAlgorithm.BEARISHHARAMICROSS,
                  StudyAlgorithm.BEARISHHARAMI,
                  StudyAlgorithm.BULLISHBELTHOLD,
                  StudyAlgorithm.BULLISHENGULFING,
                  StudyAlgorithm.BULLISHHARAMI,
                  StudyAlgorithm.BULLISHHARAMICROSS,
                  StudyAlgorithm.DARKCLOUDCOVER,
                  StudyAlgorithm.DOJI,
                  StudyAlgorithm.DOWNSIDETASUKIGAP,
                  StudyAlgorithm.EVENINGSTAR,
                  StudyAlgorithm.FALLINGTHREEMETHODS,
                  StudyAlgorithm.HAMMER,
                  StudyAlgorithm.HANGINGMAN,
                  StudyAlgorithm.INVERTEDHAMMER,
                  StudyAlgorithm.MORNINGSTAR,
                  StudyAlgorithm.PIERCINGLINE,
                  StudyAlgorithm.RISINGTHREEMETHODS,
                  StudyAlgorithm.SHOOTINGSTAR,
                  StudyAlgorithm.STICKSANDWICH,
                  StudyAlgorithm.THREEBLACKCROWS,
                  StudyAlgorithm.THREEWHITESOLDIERS,
                  StudyAlgorithm.UPSIDEGAPTWOCROWS,
                  StudyAlgorithm.UPSIDETASUKIGAP })));
      return properties;
      }

   private static List<StudySeriesProperty> buildInputSeriesProperties()
      {
      List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(4);
      // The inputs reuse the chart's opens, highs, lows and closes series properties, in that
      // order.
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("opens"));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
      return properties;
      }


   private static List<StudySeriesProperty> buildOutputSeriesProperties()
      {
      List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
      // A single output at position 0, drawn as a solid line in the shared series colour.
      properties.add(new StudySeriesProperty(
            properties.size(),
            STUDY_CODE,
            OUTPUT_SERIES_MAIN,
            new SeriesColor[] { SeriesColor.SERIES_COLOR },
            DrawType.DRAW_LINE,
            DrawStyle.STYLE_SOLID));
      return properties;
      }

   /**
    * This static getter method follows the <code>Singleton</code> design
    * pattern. The instance will be created just before the first use since
    * only by the first call to this method the JVM will execute this class
    * loading the static nested class which follows.
    * <p>
    * @return the singleton instance of this class.
    */
   static public final CandleStickPatternProperty getInstance()
      {
      // The instance is created on the first call through the holder class. JVM class
      // initialization guarantees a single creation, even under concurrent calls.
      return SingletonHolder.INSTANCE;
      }

   /**
    * Singleton holder of the property object.
    */
   public static class SingletonHolder
   {
   static private final CandleStickPatternProperty INSTANCE = new CandleStickPatternProperty();

   private SingletonHolder()
      {
      }
   }

   }
