/*
 * Describes the HHLL study: its code, one integer period parameter, two input series taken from
 * the chart's highs and lows outputs, and three output lines named highest, center and lowest. A
 * single shared instance is built through a holder class and returned by getInstance. The string
 * constants are the keys the settings and study classes use to look up parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.hhll;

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

public class HhllProperty extends StudyProperty
{
   /**
    * Taken from the algorithm object, so this property and StudyAlgorithm.HHLL share one study
    * code.
    */
   public static final String STUDY_CODE = StudyAlgorithm.HHLL.getCode();

   public static final String INPUT_SERIES_HIGHS = "highs";
   public static final String INPUT_SERIES_LOWS = "lows";

   public static final String INPUT_PARAMETER_PERIOD = "period";

   public static final String OUTPUT_SERIES_HIGHEST = "highest";
   public static final String OUTPUT_SERIES_CENTER = "center";
   public static final String OUTPUT_SERIES_LOWEST = "lowest";

   //region Static fields

   public static class SingletonHolder
   {
      /**
       * The holder defers building the instance until getInstance first touches SingletonHolder,
       * and JVM class initialisation makes that happen once.
       */
      private static final HhllProperty INSTANCE = new HhllProperty(null);

      private SingletonHolder()
      {
      }
   }

   //endregion

   //region Constructors

   public HhllProperty(final HhllProperty property)
   {
      // The argument is ignored; every instance is built the same way.
      this();
   }

   private HhllProperty()
   {
      super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
   }

   //endregion

   //region Statics (Private)

   private static List<StudyParameterProperty> buildInputParameters()
   {
      // Period is limited to 1 through 100 in steps of 1, with 5 as the default.
      final int minimumValue = 1;
      final int maximumValue = 100;
      final int defaultValue = 5;
      final int increment = 1;

      final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);

      parameters.add(
         new StudyParameterProperty(
            parameters.size(),
            STUDY_CODE,
            INPUT_PARAMETER_PERIOD,
            defaultValue,
            new IntegerRange(minimumValue, maximumValue, increment)
         )
      );

      return parameters;
   }

   private static List<StudySeriesProperty> buildInputSeriesProperties()
   {
      final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(2);

      // These literals equal INPUT_SERIES_HIGHS and INPUT_SERIES_LOWS; the inputs reuse the
      // chart's own output series properties.
      series.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
      series.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));

      return series;
   }

   private static List<StudySeriesProperty> buildOutputSeriesProperties()
   {
      final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(3);

      series.add(
         new StudySeriesProperty(
            series.size(),
            STUDY_CODE,
            OUTPUT_SERIES_HIGHEST,
            new SeriesColor[] { new SeriesColor(255, 127, 0) },
            DrawType.DRAW_LINE,
            DrawStyle.STYLE_SOLID
         )
      );
      series.add(
         new StudySeriesProperty(
            series.size(),
            STUDY_CODE,
            OUTPUT_SERIES_CENTER,
            new SeriesColor[] { new SeriesColor(0, 0, 255) },
            DrawType.DRAW_LINE,
            DrawStyle.STYLE_SOLID
         )
      );
      series.add(
         new StudySeriesProperty(
            series.size(),
            STUDY_CODE,
            OUTPUT_SERIES_LOWEST,
            new SeriesColor[] { new SeriesColor(218, 112, 214) },
            DrawType.DRAW_LINE,
            DrawStyle.STYLE_SOLID
         )
      );

      return series;
   }

   //endregion

   //region Statics (Public)

   public static final HhllProperty getInstance()
   {
      return SingletonHolder.INSTANCE;
   }

   //endregion
}
