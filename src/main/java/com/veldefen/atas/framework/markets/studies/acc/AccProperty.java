/*
 * Describes the ACC study as a lazily built singleton: a double alpha and an integer period
 * parameter, the chart's closes as input, and two drawn outputs, acc and trigger. Every descriptor
 * is tagged with STUDY_CODE, taken from StudyAlgorithm.ACC.
 */
package com.veldefen.atas.framework.markets.studies.acc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class AccProperty
  extends StudyProperty
{
  public static final String STUDY_CODE;
  public static final String INPUT_PARAMETER_ALPHA = "alpha";
  public static final String INPUT_PARAMETER_PERIOD = "period";
  public static final String INPUT_SERIES_CLOSES = "closes";
  public static final String OUTPUT_SERIES_ACC = "acc";
  public static final String OUTPUT_SERIES_TRIGGER = "trigger";
  
  private static final List<StudyParameterProperty> buildInputParameters()
  {
    // Descriptors take their index from result.size(), so alpha is 0 and period is 1.
    List<StudyParameterProperty> result = new ArrayList(2);
    String studyCode = STUDY_CODE;
    
    // alpha defaults to 0.07, with range arguments 0.01, 100 and 0.001.
    result.add(
      new StudyParameterProperty(result.size(), studyCode, 
      "alpha", 
      Double.valueOf(0.07D), 
      new DoubleRange(
      Double.valueOf(0.01D), 
      Double.valueOf(100.0D), 
      Double.valueOf(0.001D))));
    
    String studyCode2 = STUDY_CODE;
    // valMin serves as both the first and the third range argument for period, whose default is 7.
    Integer valMin = Integer.valueOf(1);
    
    result.add(new StudyParameterProperty(result.size(), studyCode2, 
      "period", 
      Integer.valueOf(7), 
      new IntegerRange(valMin, 
      Integer.valueOf(100), valMin)));
    
    return result;
  }
  
  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    List<StudySeriesProperty> result = new ArrayList(1);
    
    // The single input reuses the chart study's closes descriptor.
    result.add(ChartProperty.getInstance().getOutputSeriesProperty(
      "closes"));
    
    return result;
  }
  
  private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
    List<StudySeriesProperty> result = new ArrayList(2);
    String studyCode = STUDY_CODE;
    
    // acc and trigger are both solid lines, told apart only by colour.
    result.add(new StudySeriesProperty(result.size(), studyCode, 
      "acc", 
      new SeriesColor[] {
      new SeriesColor(
      186, 
      85, 
      211) }, 
      
      DrawType.DRAW_LINE, 
      DrawStyle.STYLE_SOLID));
    
    String studyCode2 = STUDY_CODE;
    
    result.add(new StudySeriesProperty(result.size(), studyCode2, 
      "trigger", 
      new SeriesColor[] {
      new SeriesColor(
      188, 
      143, 
      143) }, 
      
      DrawType.DRAW_LINE, 
      DrawStyle.STYLE_SOLID));
    
    return result;
  }
  
  public static final AccProperty getInstance() {
    return SingletonHolder.INSTANCE;
  }
  
  /**
   * INSTANCE is built on the first getInstance call; building it initialises AccProperty first, so
   * STUDY_CODE is set before the build methods read it.
   */
  public static class SingletonHolder {
    private static final AccProperty INSTANCE = new AccProperty(null);
    
    private SingletonHolder() {}
  }
  
  /**
   * Ignores its argument and delegates to the private constructor.
   */
  public AccProperty(AccProperty property)
  {
    this();
  }
  
  private AccProperty()
  {
    super(STUDY_CODE, buildInputParameters(), 
      buildInputSeriesProperties(), buildOutputSeriesProperties());
  }
  
  static
  {
    STUDY_CODE = StudyAlgorithm.ACC.getCode();
  }
}
