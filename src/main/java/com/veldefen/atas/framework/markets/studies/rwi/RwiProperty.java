/*
 * Describes the RWI study once for the whole program: its code, one integer period parameter,
 * three input series taken from the chart study's outputs, and two line outputs named high and
 * low. The single instance is built lazily through a holder class and returned by getInstance, and
 * Rwi and RwiSettings read codes and properties from it. The string constants are the keys those
 * classes use to look up parameters, input series and output series, so they must match what
 * callers put in their maps.
 */
package com.veldefen.atas.framework.markets.studies.rwi;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class RwiProperty extends StudyProperty
{
   //================ SINGLETON SUPPORT ==============//
   /**
    * Singleton instance holder
    */
   public static class SingletonHolder
   {
      /**
       * The holder is first loaded when getInstance runs, after RwiProperty's own static fields
       * such as STUDY_CODE are set, so the constructor never sees them null. JVM class
       * initialisation also ensures this instance is created once across threads.
       */
      private static final RwiProperty INSTANCE = new RwiProperty();

      private SingletonHolder() {}
   }

   /**
    * Return singleton instance
    */
   public static final RwiProperty getInstance()
   {
      return SingletonHolder.INSTANCE;
   }

   //================ STUDY CODE ==============//
   /**
    * Study code
    */
   public static final String STUDY_CODE = StudyAlgorithm.RWI.getCode();

   //================ INPUT PARAMETERS ==============//
   /**
    * Parameter codes
    */
   public static final String INPUT_PARAMETER_PERIOD = "period";

   //================ INPUT SERIES ==============//
   /**
    * Series codes
    */
   public static final String INPUT_SERIES_HIGHS = "highs";
   public static final String INPUT_SERIES_LOWS = "lows";
   public static final String INPUT_SERIES_CLOSES = "closes";

   //================ OUTPUT SERIES ==============//
   /**
    * Series codes
    */
   public static final String OUTPUT_SERIES_HIGH = "high";
   public static final String OUTPUT_SERIES_LOW = "low";

   //================ CONSTRUCTORS ==============//
   private RwiProperty()
   {
      // The build methods are static because they run before the object exists; they rely on
      // STUDY_CODE already holding the algorithm's code.
      super(STUDY_CODE,
              buildInputParameters(),
              buildInputSeriesProperties(),
              buildOutputSeriesProperties());
   }

   //================ PROPERTIES BUILD METHODS ==============//
   /**
    * Build input parameter properties
    */
   private static final List<StudyParameterProperty> buildInputParameters()
   {
      List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(2);
      // properties.size() gives each property its position, here 0 for period, whose default is 14
      // with IntegerRange(1, 1000, 1). RwiSettings reads this parameter as an Integer.
      properties.add(new StudyParameterProperty(properties.size(),
              STUDY_CODE,
              INPUT_PARAMETER_PERIOD,
              14,
              new IntegerRange(1, 1000, 1)));
      return properties;
   }

   /**
    * Build input series properties
    */
   private static final List<StudySeriesProperty> buildInputSeriesProperties()
   {
      List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(3);
      // Input series are the chart study's own output properties, fetched by the codes highs, lows
      // and closes, so these codes must exist in ChartProperty.
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
      properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
      return properties;
   }

   /**
    * Build output series properties
    */
   private static final List<StudySeriesProperty> buildOutputSeriesProperties()
   {
      List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
      // Positions follow insertion order, so high is 0 and low is 1. Rwi fetches these entries by
      // the codes high and low.
      properties.add(new StudySeriesProperty(properties.size(),
              STUDY_CODE,
              OUTPUT_SERIES_HIGH,
              new SeriesColor[]{new SeriesColor(0, 0, 204)},
              DrawType.DRAW_LINE,
              DrawStyle.STYLE_SOLID));
      properties.add(new StudySeriesProperty(properties.size(),
              STUDY_CODE,
              OUTPUT_SERIES_LOW,
              new SeriesColor[]{new SeriesColor(255, 102, 0)},
              DrawType.DRAW_LINE,
              DrawStyle.STYLE_SOLID));
      return properties;
   }
}
