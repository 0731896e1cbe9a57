/*
 * Describes the study once per run: its code, three period parameters, the highs, lows and closes
 * series it takes from the chart, and the single line it draws. The constructor hands
 * StudyProperty these lists, built by the static helpers, together with a further value of 0.0.
 * The only instance is created by the holder class the first time getInstance is called.
 * UoSettings and Uo read the parameter names, the series keys and the output series property
 * through that instance.
 */
package com.veldefen.atas.framework.markets.studies.uo;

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

/**
 * Ultimate oscillator study property.
 */
public class UoProperty extends StudyProperty {

  // series
  public static final String INPUT_SERIES_CLOSES = "closes";
  /**
   * UoSettings uses these codes as the keys of its series map, and they match the chart series
   * names listed below.
   */
  public static final String INPUT_SERIES_HIGHS = "highs";
  public static final String INPUT_SERIES_LOWS  = "lows";
  public static final String OUTPUT_SERIES_MAIN = "main";

  // parameters
  public static final String INPUT_PARAMETER_P1 = "p1";
  /**
   * UoSettings requires a value under each of these three names and fails construction when one is
   * missing.
   */
  public static final String INPUT_PARAMETER_P2 = "p2";
  public static final String INPUT_PARAMETER_P3 = "p3";

  /**
   * the study code, used as key in maps etc
   */
  public static final String STUDY_CODE         = StudyAlgorithm.UO.getCode();

  /*
   * private constructor, it's a singleton, the only instance is returned by getInstance()
   */
  private UoProperty() {
    // STUDY_CODE is set before this runs, since UoProperty's static fields are initialized before
    // the holder can construct it.
    super( STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0.0 );
  }

  private static final List<StudyParameterProperty> buildInputParameters() {
    final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>( 3 );

    // Positions 0, 1 and 2 follow the add order; the defaults 7, 14 and 28 each double the one
    // before, and all three use the same IntegerRange.
    list.add( new StudyParameterProperty( list.size(), STUDY_CODE, INPUT_PARAMETER_P1, 7, new IntegerRange( 1, 999, 1 ) ) );
    list.add( new StudyParameterProperty( list.size(), STUDY_CODE, INPUT_PARAMETER_P2, 14, new IntegerRange( 1, 999, 1 ) ) );
    list.add( new StudyParameterProperty( list.size(), STUDY_CODE, INPUT_PARAMETER_P3, 28, new IntegerRange( 1, 999, 1 ) ) );

    return list;
  }

  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>( 3 );

    // The chart's series are listed as highs, lows, closes, an order that differs from the
    // constants above; the position in this list is what StudyProperty receives.
    list.add( ChartProperty.getInstance().getOutputSeriesProperty( "highs" ) );
    list.add( ChartProperty.getInstance().getOutputSeriesProperty( "lows" ) );
    list.add( ChartProperty.getInstance().getOutputSeriesProperty( "closes" ) );

    return list;
  }

  private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
    final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>( 1 );

    // The one output series sits at position 0 and is drawn as a solid line in
    // SeriesColor.DEFAULT_COLOR.
    list.add( new StudySeriesProperty( list.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_LINE,
        DrawStyle.STYLE_SOLID ) );

    return list;
  }

  /**
   * @return instance of property
   */
  public static final UoProperty getInstance() {
    // The JVM initializes SingletonHolder, and so builds INSTANCE, only when this method first
    // reads it.
    return SingletonHolder.INSTANCE;
  }

  /**
   * Holder of the lazily created singleton instance
   */
  public static class SingletonHolder {
    /**
     * The actual single instance of this object
     */
    private static final UoProperty INSTANCE = new UoProperty();

    /**
     * Avoids instantiation, only getInstance() allowed
     */
    private SingletonHolder() {
      super();
    }
  }

}
