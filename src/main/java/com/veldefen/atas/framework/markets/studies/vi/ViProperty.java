/*
 * Describes the VI study to the framework: its code, its two input parameters, the closes input
 * and one drawn output line. A single lazily built instance serves all callers, and both Vi and
 * ViSettings read names and values from it.
 */
package com.veldefen.atas.framework.markets.studies.vi;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.DoubleRange;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/** The properties for <b>VI</b> study. */
public class ViProperty extends StudyProperty {
  
  /** Input parameter with period. */
  public static final String INPUT_PARAMETER_PERIOD = "period";
  /** Input parameter with deviation. */
  public static final String INPUT_PARAMETER_DEVIATIONS = "deviations";
  
  /** Input series with values. */
  public static final String INPUT_SERIES_CLOSES = "closes";
  
  /** Output series that contains study main series. */
  public static final String OUTPUT_SERIES_MAIN = "main";
  
  /** The code of this study. */
  public static final String STUDY_CODE = StudyAlgorithm.VI.getCode();
  
  /** Please use {@link #getInstance()} instead. */
  private ViProperty() {
    // The builders are static because they must run before the superclass constructor, and each
    // one reads STUDY_CODE.
    super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
  }
  
  private static final List<StudyParameterProperty> buildInputParameters() {
    final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
    // Each property's index is the list size at the moment it is added. So period gets index 0 and
    // deviations gets index 1, and reordering these lines changes the indices. Period defaults to
    // 10 and is constrained by an IntegerRange built from 10, 100 and 1.
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(10, 100, 1)));
    // Deviations defaults to 2.0 and is constrained by a DoubleRange built from 0.01, 100 and
    // 0.001.
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_DEVIATIONS, 2.0D, new DoubleRange(0.01D, 100.0D, 0.001D)));
    return inputParameters;
  }
  
  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
    // The closes input reuses the chart study's own closes output property rather than defining a
    // new one.
    inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
    return inputSeries;
  }
  
  private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
    final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
    // A single solid line with one fixed color.
    outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(0xA5, 0x2A, 0x2A)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
    return outputSeries;
  }
  
  /** Returns instance of this properties. */
  public static final ViProperty getInstance() {
    // The holder class is initialised only on the first call here, so construction is lazy. The
    // language's class-initialisation rules make it happen once even with concurrent callers.
    return SingletonHolder.INSTANCE;
  }
  
  public static class SingletonHolder {
    private static final ViProperty INSTANCE = new ViProperty();

    private SingletonHolder() {}
  }
}
