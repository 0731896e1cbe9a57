/*
 * Carries the ACC study's inputs, alpha, period and the closes series, parsed from the maps given
 * to the base settings and checked once at construction. getInputParameters and getInputSeries
 * rebuild fresh maps from the final fields on each call, and the required source length comes from
 * StudyAlgorithm.ACC.
 */
package com.veldefen.atas.framework.markets.studies.acc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class AccSettings
  extends StudyDataSettings
{
  private final DoubleSeries sourceCloses;
  private final double alpha;
  
  public final double getAlpha()
  {
    return this.alpha;
  }
  
  /**
   * The keys must match the names AccProperty registers, because the main constructor reads the
   * values back under them.
   */
  private static final Map<String, Object> buildInputParameters(double alpha, int period) { Map<String, Object> result = new HashMap();
    result.put("alpha", 
      Double.valueOf(alpha));
    result.put("period", 
      Integer.valueOf(period));
    return result; }
  
  private final int period;
  
  @Override
  public final Map<String, Object> getInputParameters() {
    return buildInputParameters(this.alpha, this.period);
  }
  
  /**
   * Overrides the base settings' period with this study's value.
   */
  @Override
  public final int getPeriod()
  {
    return this.period;
  }
  
  private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) { Map<String, DoubleSeries> result = new HashMap();
    result.put("closes", closes);
    return result; }
  
  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    return buildInputSeries(this.sourceCloses);
  }
  
  public final DoubleSeries getSourceCloses() {
    return this.sourceCloses;
  }
  
  @Override
  public int getSourceMinimumPoints() {
    // This is always 4: ACC requires 3 points regardless of alpha and period, plus one.
    return StudyAlgorithm.ACC.getSourceMinimumPoints(this.alpha, this.period);
  }
  
  public static final AccSettings getInstance(Map<String, Object> params, Map<String, DoubleSeries> series)
  {
    return new AccSettings(
      params, 
      series);
  }
  
  /**
   * The base constructor runs first; alpha, period and closes are then read in that order, and the
   * first missing one throws IllegalArgumentException naming it and the study code.
   */
  public AccSettings(Map<String, Object> params, Map<String, DoubleSeries> series) {
    super(AccProperty.getInstance(), params, series);
    
    Double value = AccProperty.getInstance().getParameterValue("alpha", params, 
      Double.class);
    if (value == null)
    {
      throw new IllegalArgumentException(
        "No value for paramer: alpha specified for study: " + 
        AccProperty.getInstance().getStudyCode());
    }
    this.alpha = value.doubleValue();
    
    Integer value2 = 
      AccProperty.getInstance().getParameterValue("period", params, 
      Integer.class);
    if (value2 == null)
    {
      throw new IllegalArgumentException(
        "No value for paramer: period specified for study: " + 
        AccProperty.getInstance().getStudyCode());
    }
    this.period = value2.intValue();
    
    this.sourceCloses = series.get("closes");
    if (this.sourceCloses == null) {
      throw new IllegalArgumentException(
        "No series: closes specified for study: " + 
        AccProperty.getInstance().getStudyCode());
    }
  }
  
  /**
   * Builds both maps from typed values and sends them through the validating constructor.
   */
  public AccSettings(double alpha, int period, DoubleSeries closes) {
    this(buildInputParameters(alpha, period), buildInputSeries(closes));
  }
}
