/*
 * Holds the checked inputs of one MMA study: the period and the closes series. Both constructors
 * end in the map-based one. It hands the maps to the base class, then extracts each value and
 * throws IllegalArgumentException when either is missing. The map getters rebuild maps from the
 * stored fields, and getSourceMinimumPoints delegates to the MMA algorithm.
 */
package com.veldefen.atas.framework.markets.studies.mma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class MmaSettings extends StudyDataSettings {

  private final int period;
  private final DoubleSeries sourceCloses;

  public MmaSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries>inputSeries) {
    super(MmaProperty.getInstance(), inputParameters, inputSeries);

    Integer paramValue = MmaProperty.getInstance().getParameterValue(
        MmaProperty.INPUT_PARAMETER_PERIOD,
        inputParameters,
        Integer.class);

    // A null result from getParameterValue stops construction. The message names the parameter and
    // the study code.
    if(paramValue == null) {
      throw new IllegalArgumentException(
          "No value for paramer: " + MmaProperty.INPUT_PARAMETER_PERIOD +
          " specified for study: " + MmaProperty.getInstance().getStudyCode());
    }
    this.period = paramValue.intValue();

    DoubleSeries source = inputSeries.get(MmaProperty.INPUT_SERIES_CLOSES);
    // An absent key and a key mapped to null both fail here, because Map.get returns null for
    // either.
    if(source == null) {
      throw new IllegalArgumentException(
          "No series: " + MmaProperty.INPUT_SERIES_CLOSES +
          " specified for study: " + MmaProperty.getInstance().getStudyCode());
    }
    this.sourceCloses = source;
  }

  /**
   * Wraps the arguments in fresh maps. A null closes passes the map step and is rejected by the
   * check above.
   */
  public MmaSettings(int period, DoubleSeries closes) {
    this(buildInputParameters(period), buildInputSeries(closes));
  }

  private static final Map<String, Object> buildInputParameters(final int period) {
    Map<String, Object> result = new HashMap<String, Object>();
    result.put(MmaProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
    return result;
  }

  private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes) {
    Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
    result.put(MmaProperty.INPUT_SERIES_CLOSES, closes);
    return result;
  }

  /**
   * Creates a new settings object on every call and never reuses one.
   */
  public static final MmaSettings getInstance(
      Map<String, Object> inputParameters,
      Map<String, DoubleSeries> inputSeries) {
    return new MmaSettings(inputParameters, inputSeries);
  }

  @Override
  public final Map<String, Object> getInputParameters() {
    return buildInputParameters(this.period);
  }

  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    return buildInputSeries(this.sourceCloses);
  }

  @Override
  public final int getPeriod() {
    return this.period;
  }

  public final DoubleSeries getSourceCloses() {
    return this.sourceCloses;
  }

  @Override
  public int getSourceMinimumPoints() {
    return StudyAlgorithm.MMA.getSourceMinimumPoints(this.period);
  }

}
