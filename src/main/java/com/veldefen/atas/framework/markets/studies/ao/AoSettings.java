/*
 * Holds the validated inputs of one Awesome Oscillator: fast and slow periods plus the highs and
 * lows series. The map constructor reads each value by its AoProperty key and throws
 * IllegalArgumentException at the first one missing. The typed constructor packs its arguments
 * into fresh maps and goes through the same checks. getInputParameters and getInputSeries rebuild
 * new maps from the final fields on every call. getSourceMinimumPoints defers to the AO algorithm.
 */
package com.veldefen.atas.framework.markets.studies.ao;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Settings for Awesome Oscillator.
 */
public class AoSettings
    extends StudyDataSettings {

  // input parameters
  private final int fastPeriod;
  /**
   * Final like the other fields and set once in the map constructor. No check here ties it to
   * fastPeriod.
   */
  private final int slowPeriod;

  // source data
  private final DoubleSeries sourceHighs;
  /**
   * Kept apart from sourceHighs; nothing here checks that the two series have the same length.
   */
  private final DoubleSeries sourceLows;

  public AoSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
    super(AoProperty.getInstance(), inputParameters, inputSeries);

    {
      // Each braced block scopes its own local i. Checks run fast, slow, highs, lows, so the error
      // names the first missing input.
      Integer i = AoProperty.getInstance().getParameterValue(AoProperty.INPUT_PARAMETER_FAST_PERIOD, inputParameters, Integer.class);
      if (i == null) {
        throw new IllegalArgumentException("No value for paramer: " + AoProperty.INPUT_PARAMETER_FAST_PERIOD + " specified for study: " + AoProperty.getInstance().getStudyCode());
      }
      fastPeriod = i;
    }
    {
      Integer i = AoProperty.getInstance().getParameterValue(AoProperty.INPUT_PARAMETER_SLOW_PERIOD, inputParameters, Integer.class);
      if (i == null) {
        throw new IllegalArgumentException("No value for paramer: " + AoProperty.INPUT_PARAMETER_SLOW_PERIOD + " specified for study: " + AoProperty.getInstance().getStudyCode());
      }
      slowPeriod = i;
    }
    {
      // A key mapped to null counts as missing, just like an absent key.
      sourceHighs = inputSeries.get(AoProperty.INPUT_SERIES_HIGHS);
      if (sourceHighs == null) {
        throw new IllegalArgumentException("No series: " + AoProperty.INPUT_SERIES_HIGHS + " specified for study: " + AoProperty.getInstance().getStudyCode());
      }
    }
    {
      sourceLows = inputSeries.get(AoProperty.INPUT_SERIES_LOWS);
      if (sourceLows == null) {
        throw new IllegalArgumentException("No series: " + AoProperty.INPUT_SERIES_LOWS + " specified for study: " + AoProperty.getInstance().getStudyCode());
      }
    }
  }

  public AoSettings(int fastPeriod, int slowPeriod, DoubleSeries sourceHighs, DoubleSeries sourceLows) {
    // Boxes the typed values into maps so this path shares the map constructor's validation.
    this(buildInputParameters(fastPeriod, slowPeriod), buildInputSeries(sourceHighs, sourceLows));
  }

  private static final Map<String, Object> buildInputParameters(int fastPeriod, int slowPeriod) {
    // A new HashMap is built on each call, so callers never share a map.
    Map<String, Object> inputParameters = new HashMap<String, Object>();
    inputParameters.put(AoProperty.INPUT_PARAMETER_FAST_PERIOD, fastPeriod);
    inputParameters.put(AoProperty.INPUT_PARAMETER_SLOW_PERIOD, slowPeriod);
    return inputParameters;
  }

  private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows) {
    Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
    inputSeries.put(AoProperty.INPUT_SERIES_HIGHS, sourceHighs);
    inputSeries.put(AoProperty.INPUT_SERIES_LOWS, sourceLows);
    return inputSeries;
  }

  /**
   * Always returns a new instance; nothing is cached.
   */
  public static final AoSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
    return new AoSettings(inputParameters, inputSeries);
  }

  public final int getFastPeriod() {
    return fastPeriod;
  }

  @Override
  public final Map<String, Object> getInputParameters() {
    // Rebuilt from the fields, so edits to the returned map leave these settings unchanged.
    return buildInputParameters(fastPeriod, slowPeriod);
  }

  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    // Highs and lows go back under their original keys, in a new map each call.
    return buildInputSeries(sourceHighs, sourceLows);
  }

  public final int getSlowPeriod() {
    return slowPeriod;
  }

  public final DoubleSeries getSourceHighs() {
    return sourceHighs;
  }

  public final DoubleSeries getSourceLows() {
    return sourceLows;
  }

  @Override
  public int getSourceMinimumPoints() {
    // Passes both periods to the algorithm, so the minimum follows its rule rather than one kept
    // here.
    return StudyAlgorithm.AO.getSourceMinimumPoints(fastPeriod, slowPeriod);
  }
}
