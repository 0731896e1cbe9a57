/*
 * Describes the SRVI study once for the whole program: its code, one integer period parameter,
 * four input series and two drawn output series. The input series are the chart's own open, high,
 * low and close output properties, which ties this study to chart data. The outputs are solid
 * lines, each with one color. A single instance is created lazily by the holder class and shared
 * through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.srvi;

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

public class SrviProperty extends StudyProperty
{
  public static final String STUDY_CODE = StudyAlgorithm.SRVI.getCode();
  public static final String INPUT_PARAMETER_PERIOD = "period";
  public static final String INPUT_SERIES_OPENS = "opens";
  public static final String INPUT_SERIES_HIGHS = "highs";
  public static final String INPUT_SERIES_LOWS = "lows";
  public static final String INPUT_SERIES_CLOSES = "closes";
  public static final String OUTPUT_SERIES_SRVI = "srvi";
  public static final String OUTPUT_SERIES_TRIGGER = "trigger";
  
  public SrviProperty(SrviProperty property)
  {
    this();
  }
  
  private SrviProperty()
  {
    super(STUDY_CODE, buildInputParameters(), 
      buildInputSeriesProperties(), 
      buildOutputSeriesProperties());
  }
  
  private static final List<StudyParameterProperty> buildInputParameters()
  {
    List<StudyParameterProperty> inputParameters = new ArrayList(1);
    
    // Its index is the list size at that moment, 0 here. The default period is 14, and the
    // parameter carries an IntegerRange built from 10, 100 and 1.
    inputParameters.add(new StudyParameterProperty(inputParameters.size(), 
      STUDY_CODE, "period", 
      Integer.valueOf(14), new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));
    
    return inputParameters;
  }
  
  private static final List<StudySeriesProperty> buildInputSeriesProperties()
  {
    List<StudySeriesProperty> inputSeriesProperties = new ArrayList(4);
    
    inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("opens"));
    inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
    inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
    inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
    
    return inputSeriesProperties;
  }
  
  private static final List<StudySeriesProperty> buildOutputSeriesProperties()
  {
    List<StudySeriesProperty> outputSeriesProperties = new ArrayList(2);
    
    // Indices follow insertion order, so srvi gets 0 and trigger gets 1. The names match the keys
    // Srvi uses to fetch its outputs.
    outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), 
      STUDY_CODE, "srvi", 
      new SeriesColor[] { new SeriesColor(165, 42, 42) }, 
      DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
    
    outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), 
      STUDY_CODE, "trigger", 
      new SeriesColor[] { new SeriesColor(0, 0, 153) }, 
      DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
    
    return outputSeriesProperties;
  }
  
  public static final SrviProperty getInstance()
  {
    return SingletonHolder.INSTANCE;
  }
  
  public static class SingletonHolder
  {
    /**
     * Created when the holder class is first loaded, which happens on the first getInstance call;
     * JVM class initialisation runs this once even with several threads.
     */
    private static final SrviProperty INSTANCE = new SrviProperty(null);
    
    private SingletonHolder() {}
  }
}
