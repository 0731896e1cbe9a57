/*
 * Describes the HLC3 study: no parameters, three input series reused from the chart's highs, lows
 * and closes outputs, and one output line named main. A single instance is built lazily through a
 * holder class and returned by getInstance. The string constants are the keys the settings and
 * study classes use to look up series.
 */
package com.veldefen.atas.framework.markets.studies.hlc3;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class Hlc3Property extends StudyProperty
{
   /**
    * Shares the study code of StudyAlgorithm.HLC3.
    */
   public static final String STUDY_CODE = StudyAlgorithm.HLC3.getCode();

   public static final String INPUT_SERIES_HIGHS = "highs";
   public static final String INPUT_SERIES_LOWS = "lows";
   public static final String INPUT_SERIES_CLOSES = "closes";

   public static final String OUTPUT_SERIES_MAIN = "main";

   //region Static fields

   public static class SingletonHolder
   {
      /**
       * Built once, when getInstance first touches the holder and the JVM initialises that class.
       */
      private static final Hlc3Property INSTANCE = new Hlc3Property(null);

      private SingletonHolder()
      {
      }
   }

   //endregion

   //region Constructors

   public Hlc3Property(final Hlc3Property property)
   {
      // The argument is ignored, so every instance is configured the same way.
      this();
   }

   private Hlc3Property()
   {
      super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
   }

   //endregion

   //region Statics (Private)

   private static List<StudyParameterProperty> buildInputParameters()
   {
      // An empty list, because the study takes no parameters.
      return new ArrayList<StudyParameterProperty>(0);
   }

   private static List<StudySeriesProperty> buildInputSeriesProperties()
   {
      final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(3);

      // These literals equal the INPUT_SERIES constants above, so the settings keys and the input
      // properties line up.
      series.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
      series.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
      series.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));

      return series;
   }

   private static List<StudySeriesProperty> buildOutputSeriesProperties()
   {
      final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

      series.add(
         new StudySeriesProperty(
            series.size(),
            STUDY_CODE,
            OUTPUT_SERIES_MAIN,
            new SeriesColor[] { new SeriesColor(0, 0, 128) },
            DrawType.DRAW_LINE,
            DrawStyle.STYLE_SOLID
         )
      );

      return series;
   }

   //endregion

   //region Statics (Public)

   public static final Hlc3Property getInstance()
   {
      return SingletonHolder.INSTANCE;
   }

   //endregion
}
