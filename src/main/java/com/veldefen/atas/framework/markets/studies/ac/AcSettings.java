/*
 * Carries the AC study's inputs, fastPeriod, slowPeriod and the highs and lows series, parsed from
 * the parameter and series maps that are also handed to the base settings. Values are checked once
 * at construction and kept in final fields. getInputParameters and getInputSeries rebuild fresh
 * maps from those fields on each call, and the required source length is delegated to
 * StudyAlgorithm.AC.
 */
package com.veldefen.atas.framework.markets.studies.ac;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class AcSettings
  extends StudyDataSettings
{
  private final DoubleSeries sourceHighs;
  private final DoubleSeries sourceLows;
  private final int fastPeriod;
  
  public final int getFastPeriod()
  {
    return this.fastPeriod;
  }
  
  /**
   * The keys must match the names AcProperty registers, because the main constructor reads the
   * values back under these names.
   */
  private static final Map<String, Object> buildInputParameters(int fastPeriod, int slowPeriod) { Map<String, Object> result = new HashMap();
    result.put("fastPeriod", 
      Integer.valueOf(fastPeriod));
    result.put("slowPeriod", 
      Integer.valueOf(slowPeriod));
    return result; }
  
  private final int slowPeriod;
  
  @Override
  public final Map<String, Object> getInputParameters() {
    return buildInputParameters(this.fastPeriod, this.slowPeriod);
  }
  
  public final int getSlowPeriod()
  {
    return this.slowPeriod;
  }
  
  private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows) { Map<String, DoubleSeries> result = new HashMap();
    result.put("highs", highs);
    result.put("lows", lows);
    return result; }
  
  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    return buildInputSeries(this.sourceHighs, this.sourceLows);
  }
  
  public final DoubleSeries getSourceHighs() {
    return this.sourceHighs;
  }
  
  public final DoubleSeries getSourceLows() {
    return this.sourceLows;
  }
  
  @Override
  public int getSourceMinimumPoints() {
    // For example, periods 5 and 34 give max(5, 34) + 5 - 1 = 38 points.
    return StudyAlgorithm.AC.getSourceMinimumPoints(this.fastPeriod, this.slowPeriod);
  }
  
  public static final AcSettings getInstance(Map<String, Object> params, Map<String, DoubleSeries> series)
  {
    return new AcSettings(
      params, 
      series);
  }
  
  /**
   * The base constructor runs first with the raw maps. The fields are then read in the order
   * fastPeriod, slowPeriod, highs, lows, and the first one missing throws IllegalArgumentException
   * naming it and the study code.
   */
  public AcSettings(Map<String, Object> params, Map<String, DoubleSeries> series) {
    super(AcProperty.getInstance(), params, series);
    
    Integer value = AcProperty.getInstance().getParameterValue("fastPeriod", params, 
      Integer.class);
    if (value == null)
    {
      throw new IllegalArgumentException(
        "No value for paramer: fastPeriod specified for study: " + 
        AcProperty.getInstance().getStudyCode());
    }
    this.fastPeriod = value.intValue();
    
    value = 
      AcProperty.getInstance().getParameterValue("slowPeriod", params, 
      Integer.class);
    if (value == null)
    {
      throw new IllegalArgumentException(
        "No value for paramer: slowPeriod specified for study: " + 
        AcProperty.getInstance().getStudyCode());
    }
    this.slowPeriod = value.intValue();
    
    this.sourceHighs = series.get("highs");
    if (this.sourceHighs == null) {
      throw new IllegalArgumentException(
        "No series: highs specified for study: " + 
        AcProperty.getInstance().getStudyCode());
    }
    this.sourceLows = series.get("lows");
    if (this.sourceLows == null) {
      throw new IllegalArgumentException(
        "No series: lows specified for study: " + 
        AcProperty.getInstance().getStudyCode());
    }
  }
  
  /**
   * Builds both maps from typed values and runs them through the validating constructor, so both
   * paths end in the same checks.
   */
  public AcSettings(int fastPeriod, int slowPeriod, DoubleSeries highs, DoubleSeries lows)
  {
    this(buildInputParameters(fastPeriod, slowPeriod), buildInputSeries(highs, lows));
  }
}
