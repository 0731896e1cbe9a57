package com.veldefen.atas.framework.markets.studies.bop;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * The properties associated with the BOP study.
 *
 */
public class BopProperty
   extends StudyProperty
{

   /** The code of the alrgorithm executed by this study. */
   public static final String STUDY_CODE = StudyAlgorithm.BOP.getCode();

   /** The code of the input series containing the opens. */
   public static final String INPUT_SERIES_OPENS = "opens";

   /** The code of the input series containing the highs. */
   public static final String INPUT_SERIES_HIGHS = "highs";

   /** The code of the input series containing the lows. */
   public static final String INPUT_SERIES_LOWS = "lows";

   /** The code of the input series containing the closes. */
   public static final String INPUT_SERIES_CLOSES = "closes";

   /** The code of the output series containing the BOP data. */
   public static final String OUTPUT_SERIES_MAIN = "main";

   /**
    * Constructor of the property object.
    * <p>
    */
   private BopProperty()
      {
      super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
      }

   private static final List<StudyParameterProperty> buildInputParameters()
      {
      // BOP takes no parameters, so this list stays empty.
      return new ArrayList<StudyParameterProperty>(0);
      }

   private static final List<StudySeriesProperty> buildInputSeriesProperties()
      {
      // The inputs reuse the chart's own opens, highs, lows and closes series properties, in that
      // order.
      List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(4);
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("opens"));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
      return properties;
      }

   private static final List<StudySeriesProperty> buildOutputSeriesProperties()
      {
      List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
      // properties.size() is 0 here, which gives the single output position 0. The colour array
      // holds one entry because there is only one line to draw.
      properties.add(new StudySeriesProperty(
            properties.size(),
            STUDY_CODE,
            OUTPUT_SERIES_MAIN,
            new SeriesColor[] { new SeriesColor(176, 48, 96) },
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
   public static final BopProperty getInstance()
      {
      // The instance is created on the first call, through the holder class. JVM class
      // initialization guarantees it is created only once, even under concurrent calls.
      return SingletonHolder.INSTANCE;
      }

   /**
    * Singleton holder of the property object.
    */
   public static class SingletonHolder
   {
   private static final BopProperty INSTANCE = new BopProperty();

   private SingletonHolder()
      {
      }
   }

   }
