/*
 * Describes the AC study as a lazily built singleton: two integer period parameters, the chart's
 * high and low series as inputs, and one drawn output named main. Every descriptor is tagged with
 * STUDY_CODE, which is taken from StudyAlgorithm.AC.
 */
package com.veldefen.atas.framework.markets.studies.ac;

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

public class AcProperty
  extends StudyProperty
{
  public static final String STUDY_CODE;
  public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";
  public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";
  public static final String INPUT_SERIES_HIGHS = "highs";
  public static final String INPUT_SERIES_LOWS = "lows";
  public static final String OUTPUT_SERIES_MAIN = "main";
  
  private static final List<StudyParameterProperty> buildInputParameters()
  {
    // Descriptors are numbered by result.size() when added, so fastPeriod gets index 0 and
    // slowPeriod gets 1; reordering the adds renumbers them.
    List<StudyParameterProperty> result = new ArrayList(2);
    String studyCode = STUDY_CODE;
    
    // fastPeriod defaults to 5 and slowPeriod to 34, and both use the range arguments 2, 100 and
    // 1.
    result.add(new StudyParameterProperty(result.size(), studyCode, 
      "fastPeriod", 
      Integer.valueOf(5), 
      new IntegerRange(
      Integer.valueOf(2), 
      Integer.valueOf(100), 
      Integer.valueOf(1))));
    
    String studyCode2 = STUDY_CODE;
    result.add(new StudyParameterProperty(result.size(), studyCode2, 
      "slowPeriod", 
      Integer.valueOf(34), 
      new IntegerRange(
      Integer.valueOf(2), 
      Integer.valueOf(100), 
      Integer.valueOf(1))));
    
    return result;
  }
  
  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    List<StudySeriesProperty> result = new ArrayList(2);
    
    // The inputs reuse the chart study's own output descriptors, so the AC inputs are exactly the
    // chart's highs and lows series.
    result.add(ChartProperty.getInstance().getOutputSeriesProperty(
      "highs"));
    
    result.add(ChartProperty.getInstance().getOutputSeriesProperty(
      "lows"));
    
    return result;
  }
  
  private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
    List<StudySeriesProperty> result = new ArrayList(1);
    String studyCode = STUDY_CODE;
    
    // There is one output, main, drawn as a solid line in the RGB colour 184, 134, 11.
    result.add(new StudySeriesProperty(result.size(), studyCode, 
      "main", 
      new SeriesColor[] {
      new SeriesColor(
      184, 
      134, 
      11) }, 
      
      DrawType.DRAW_LINE, 
      DrawStyle.STYLE_SOLID));
    
    return result;
  }
  
  public static final AcProperty getInstance() {
    return SingletonHolder.INSTANCE;
  }
  
  /**
   * INSTANCE is created on the first getInstance call, and creating it initialises AcProperty
   * first, so STUDY_CODE is set before the build methods read it.
   */
  public static class SingletonHolder {
    private static final AcProperty INSTANCE = new AcProperty(null);
    
    private SingletonHolder() {}
  }
  
  /**
   * Ignores its argument and delegates to the private constructor.
   */
  public AcProperty(AcProperty property)
  {
    this();
  }
  
  private AcProperty()
  {
    super(STUDY_CODE, buildInputParameters(), 
      buildInputSeriesProperties(), buildOutputSeriesProperties());
  }
  
  static
  {
    STUDY_CODE = StudyAlgorithm.AC.getCode();
  }
}
