/*
 * Describes the moving-median study to the framework: its code, one integer period parameter, the
 * chart's closes series as its only input, and a single main output drawn as a solid line. One
 * shared instance is built on the first getInstance call. Mmma and MmmaSettings look up parameters
 * and series through the name constants here.
 */
package com.veldefen.atas.framework.markets.studies.mmma;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class MmmaProperty extends StudyProperty {

  public static final String INPUT_PARAMETER_PERIOD = "period";

  public static final String INPUT_SERIES_CLOSES = "closes";

  public static final String OUTPUT_SERIES_MAIN = "main";

  /**
   * Set during MmmaProperty's class initialization rather than at compile time. That
   * initialization happens before SingletonHolder constructs the instance, so the constructor
   * reads a set value.
   */
  public static final String STUDY_CODE = StudyAlgorithm.MMMA.getCode();

  private MmmaProperty() {
    super(
        STUDY_CODE,
        buildInputParameters(),
        buildInputSeriesProperties(),
        buildOutputSeriesProperties(),
        true);
  }

  private static List<StudyParameterProperty> buildInputParameters() {
    List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
    // Takes index 0 from the empty list's size and carries 10 and IntegerRange(1, 999, 1).
    result.add(new StudyParameterProperty(
        result.size(),
        STUDY_CODE,
        INPUT_PARAMETER_PERIOD,
        10,
        new IntegerRange(1, 999, 1)));

    return result;
  }

  private static List<StudySeriesProperty> buildInputSeriesProperties() {
    List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
    // Takes the chart study's closes output descriptor as this study's input.
    result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
    return result;
  }

  private static List<StudySeriesProperty> buildOutputSeriesProperties() {
    List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
    // Index 0 again, since the list is still empty.
    result.add(new StudySeriesProperty(
        result.size(),
        STUDY_CODE,
        OUTPUT_SERIES_MAIN,
        new SeriesColor[] {new SeriesColor(0, 153, 51)},
        DrawType.DRAW_LINE,
        DrawStyle.STYLE_SOLID));
    return result;
  }

  /**
   * The JVM initializes this holder, and so INSTANCE, once, on the first getInstance call, without
   * explicit locking.
   */
  public static class SingletonHolder {
    private static final MmmaProperty INSTANCE = new MmmaProperty();

    private SingletonHolder() {}
  }

  public static final MmmaProperty getInstance() {
    return SingletonHolder.INSTANCE;
  }

}
