/*
 * Describes the VIDYA study to the framework: its code, the period and historical period
 * parameters, the closes input and one drawn output line. A single lazily built instance is shared
 * by Vidya and VidyaSettings, which take their parameter and series names from its constants.
 */
package com.veldefen.atas.framework.markets.studies.vidya;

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

/** The properties for <b>VIDYA</b> study. */
public class VidyaProperty extends StudyProperty {
  
  /** Input parameter with period. */
  public static final String INPUT_PARAMETER_PERIOD = "period";
  /** Input parameter with historic period. */
  public static final String INPUT_PARAMETER_HISTORICAL_PERIOD = "historicalPeriod";
  
  /** Input series with closing values. */
  public static final String INPUT_SERIES_CLOSES = "closes";
  /** Input series with low values. */
  public static final String INPUT_SERIES_LOWS = "lows";
  /** Input series with high values. */
  public static final String INPUT_SERIES_HIGHS = "highs";
  
  /** Output series that contains study main series. */
  public static final String OUTPUT_SERIES_MAIN = "main";
  
  /** The code of this study. */
  public static final String STUDY_CODE = StudyAlgorithm.VIDYA.getCode();
  
  /** Please use {@link #getInstance()} instead. */
  private VidyaProperty() {
    // The builders run before the superclass constructor, which is why they are static.
    super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
  }
  
  private static final List<StudyParameterProperty> buildInputParameters() {
    final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
    // Indices come from the list size at insertion, so period gets index 0 and historicalPeriod
    // gets index 1. Period defaults to 9 and is constrained by an IntegerRange built from 3, 100
    // and 1.
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 9, new IntegerRange(3, 100, 1)));
    // Historical period defaults to 30. VidyaAlgo needs more closes than the larger of the two
    // periods, so with the defaults 9 and 30 it computes only once 31 or more closes exist.
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_HISTORICAL_PERIOD, 30, new IntegerRange(10, 100, 1)));
    return inputParameters;
  }
  
  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
    // Closes is taken from the chart study's output property, so it matches the chart's closes
    // series.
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
  public static final VidyaProperty getInstance() {
    // The holder class is loaded only on the first call, so the properties are built once, lazily,
    // under the language's class-initialisation guarantees.
    return SingletonHolder.INSTANCE;
  }
  
  public static class SingletonHolder {
    private static final VidyaProperty INSTANCE = new VidyaProperty();

    private SingletonHolder() {}
  }
}
