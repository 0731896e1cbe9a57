/*
 * Describes the Awesome Oscillator study to the framework, through one lazily created singleton.
 * It declares fast and slow period parameters, and two input series taken from the chart study's
 * highs and lows outputs. It also declares one output series drawn as bars with two colours.
 * AoSettings reads its maps through these keys. Ao looks up the main output property here.
 */
package com.veldefen.atas.framework.markets.studies.ao;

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
 * Awesome Oscillator properties.
 */
public class AoProperty
    extends StudyProperty {

  /**
   * Taken from the algorithm, so the property and StudyAlgorithm.AO report the same code.
   */
  public static final String STUDY_CODE = StudyAlgorithm.AO.getCode();

  /**
   * AoSettings uses these keys both to build its maps and to read them back, so they must match in
   * both places.
   */
  public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";
  public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";

  /**
   * Names of chart outputs; they are passed to ChartProperty to fetch the matching series
   * properties.
   */
  public static final String INPUT_SERIES_HIGHS = "highs";
  public static final String INPUT_SERIES_LOWS = "lows";

  public static final String OUTPUT_SERIES_MAIN = "main";

  /**
   * INSTANCE is created on first use of getInstance. JVM class initialisation makes that happen
   * once, even across threads.
   */
  public static class SingletonHolder {

    private static final AoProperty INSTANCE = new AoProperty();

    private SingletonHolder() {

    }

  }

  private static final List<StudyParameterProperty> buildInputParameters() {
    List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
    // Indexes follow the order of the adds: fast is 0 and slow is 1. Defaults are 5 and 34, and
    // both use IntegerRange(2, 100, 1).
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_FAST_PERIOD, 5, new IntegerRange(2, 100, 1)));
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_SLOW_PERIOD, 34, new IntegerRange(2, 100, 1)));
    return inputParameters;
  }

  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(2);
    // Highs are added before lows, so their input indexes are 0 and 1.
    inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
    inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
    return inputSeriesProperties;
  }

  private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
    List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
    // Two colours, SeriesColor.PRIMARY and SECONDARY, with DRAW_BAR. Ama's output uses one colour
    // and a line instead.
    outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.PRIMARY, SeriesColor.SECONDARY }, DrawType.DRAW_BAR,
        DrawStyle.STYLE_SOLID));
    return outputSeriesProperties;
  }

  private AoProperty() {
    // No trailing flag here, unlike the AmaProperty constructor call.
    super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
  }

  public static final AoProperty getInstance() {
    return SingletonHolder.INSTANCE;
  }

}
