/*
 * Validates and holds the inputs of an SRVI study: the integer period and the opens, highs, lows
 * and closes series. Both constructors end in the map-based one. It reads the period through
 * SrviProperty, looks up each series by name, and throws IllegalArgumentException for the first
 * missing value. Srvi reads these getters on every rebuild and update, and getInputParameters and
 * getInputSeries build new maps from the fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.srvi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class SrviSettings extends StudyDataSettings
{
  private final int period;
  private final DoubleSeries sourceOpens;
  private final DoubleSeries sourceHighs;
  private final DoubleSeries sourceLows;
  private final DoubleSeries sourceCloses;
  
  public SrviSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
  {
    super(SrviProperty.getInstance(), inputParameters, inputSeries);
    
    // Unboxing waits until after the null check, so a missing period gives an
    // IllegalArgumentException rather than a NullPointerException.
    Integer _period = SrviProperty.getInstance().getParameterValue("period", inputParameters, Integer.class);
    if (_period == null) {
      throw new IllegalArgumentException("No value for paramer: period" + " specified for study: " + SrviProperty.getInstance().getStudyCode());
    }
    this.period = _period.intValue();
    
    // Series are checked in the order opens, highs, lows, closes, and only the first missing one
    // is reported.
    this.sourceOpens = inputSeries.get("opens");
    if (this.sourceOpens == null) {
      throw new IllegalArgumentException("No series: " + "opens" + " specified for study: " + SrviProperty.getInstance().getStudyCode());
    }
    this.sourceHighs = inputSeries.get("highs");
    if (this.sourceHighs == null) {
      throw new IllegalArgumentException("No series: " + "highs" + " specified for study: " + SrviProperty.getInstance().getStudyCode());
    }
    this.sourceLows = inputSeries.get("lows");
    if (this.sourceLows == null) {
      throw new IllegalArgumentException("No series: " + "lows" + " specified for study: " + SrviProperty.getInstance().getStudyCode());
    }
    this.sourceCloses = inputSeries.get("closes");
    if (this.sourceCloses == null) {
      throw new IllegalArgumentException("No series: " + "closes" + " specified for study: " + SrviProperty.getInstance().getStudyCode());
    }
  }
  
  public SrviSettings(int period, DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes)
  {
    // Routes through maps so the same checks apply; a null series argument is stored as a null
    // entry and then rejected.
    this(buildInputParameters(period), buildInputSeries(opens, highs, lows, closes));
  }
  
  private static final Map<String, Object> buildInputParameters(int period)
  {
    // The period is boxed so that the map-based constructor can read it back as an Integer.
    Map<String, Object> inputParameters = new HashMap();
    inputParameters.put("period", Integer.valueOf(period));
    
    return inputParameters;
  }
  
  private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes)
  {
    Map<String, DoubleSeries> inputSeries = new HashMap();
    inputSeries.put("opens", opens);
    inputSeries.put("highs", highs);
    inputSeries.put("lows", lows);
    inputSeries.put("closes", closes);
    return inputSeries;
  }
  
  public static final SrviSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
  {
    // Creates a new object on every call; no caching happens here.
    return new SrviSettings(inputParameters, inputSeries);
  }
  
  @Override
  public final Map<String, Object> getInputParameters()
  {
    // Returns a fresh map each time, so callers can change it without affecting this object.
    return buildInputParameters(this.period);
  }
  
  @Override
  public final Map<String, DoubleSeries> getInputSeries()
  {
    return buildInputSeries(this.sourceOpens, this.sourceHighs, this.sourceLows, this.sourceCloses);
  }
  
  @Override
  public final int getPeriod()
  {
    return this.period;
  }
  
  public final DoubleSeries getSourceCloses()
  {
    return this.sourceCloses;
  }
  
  public final DoubleSeries getSourceHighs()
  {
    return this.sourceHighs;
  }
  
  public final DoubleSeries getSourceLows()
  {
    return this.sourceLows;
  }
  
  @Override
  public int getSourceMinimumPoints()
  {
    // This is one more point than the algorithm requires: period 10 needs 14, and any period below
    // 2 still needs 5.
    return StudyAlgorithm.SRVI.getSourceMinimumPoints(this.period);
  }
  
  public final DoubleSeries getSourceOpens()
  {
    return this.sourceOpens;
  }
}
