/*
 * Describes the Adaptive Moving Average study to the framework, through one lazily created
 * singleton. It declares three integer parameters with defaults and bounds, and one input series
 * taken from the chart study's closes output. It also declares one output series drawn as a solid
 * line. AmaSettings and Ama use its string keys to read input maps and to find the output-series
 * property.
 */
package com.veldefen.atas.framework.markets.studies.ama;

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
 * Adaptive Moving Average properties.
 */
public class AmaProperty
    extends StudyProperty {

  /**
   * Taken from the algorithm, so the property and StudyAlgorithm.AMA always report the same study
   * code.
   */
  public static final String STUDY_CODE = StudyAlgorithm.AMA.getCode();

  /**
   * AmaSettings uses these keys both to build its parameter maps and to read them back, so
   * renaming one changes what those maps must contain.
   */
  public static final String INPUT_PARAMETER_PERIOD_AMA = "amaPeriod";
  public static final String INPUT_PARAMETER_PERIOD_FAST_SC = "fastSCPeriod";
  public static final String INPUT_PARAMETER_PERIOD_SLOW_SC = "slowSCPeriod";

  public static final String INPUT_SERIES_CLOSES = "closes";

  public static final String OUTPUT_SERIES_MAIN = "main";

  /**
   * Holder idiom: INSTANCE is created when getInstance first touches this class. JVM class
   * initialisation makes that happen once, even across threads.
   */
  public static class SingletonHolder {

    private static final AmaProperty INSTANCE = new AmaProperty();

    private SingletonHolder() {

    }

  }

  private static final List<StudyParameterProperty> buildInputParameters() {
    List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(3);
    // Each index is the list size at the moment of adding, so the order of these calls fixes the
    // indexes at 0, 1 and 2. Defaults are 10, 2 and 30, and every parameter uses IntegerRange(1,
    // 999, 1).
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_AMA, 10, new IntegerRange(1, 999, 1)));
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_FAST_SC, 2, new IntegerRange(1, 999, 1)));
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_SLOW_SC, 30, new IntegerRange(1, 999, 1)));
    return inputParameters;
  }

  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
    // Reuses the chart study's own closes output property instead of building a new one, so the
    // input matches that output by code.
    inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
    return inputSeriesProperties;
  }

  private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
    List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
    // One SeriesColor only, drawn with DRAW_LINE and STYLE_SOLID; index 0 comes from the list size
    // before the add.
    outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE,
        DrawStyle.STYLE_SOLID));
    return outputSeriesProperties;
  }

  private AmaProperty() {
    // Unlike AoProperty, this passes a trailing true to the StudyProperty constructor.
    super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
  }

  public static final AmaProperty getInstance() {
    return SingletonHolder.INSTANCE;
  }

}
