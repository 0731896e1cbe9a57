/*
 * Holds the validated inputs of one Adaptive Moving Average: three integer periods and the closes
 * series. The map constructor reads each value by its AmaProperty key and throws
 * IllegalArgumentException at the first one missing. The typed constructor packs its arguments
 * into fresh maps and runs the same checks. getInputParameters and getInputSeries rebuild new maps
 * from the final fields on every call. getSourceMinimumPoints defers to the AMA algorithm, so
 * settings and algorithm agree on how many closes a computation needs.
 */
package com.veldefen.atas.framework.markets.studies.ama;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Settings for Adaptive Moving Average .
 */
public class AmaSettings
    extends StudyDataSettings {

  /**
   * All four fields are final and set once in the map constructor; they can't change afterwards.
   */
  private final int amaPeriod;

  private final int fastSCPeriod;

  private final int slowSCPeriod;

  private final DoubleSeries sourceCloses;

  public AmaSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
    super(AmaProperty.getInstance(), inputParameters, inputSeries);

    // Checks run in the order AMA period, fast period, slow period, closes. When several values
    // are missing, the message names only the first one.
    Integer i = AmaProperty.getInstance().getParameterValue(AmaProperty.INPUT_PARAMETER_PERIOD_AMA, inputParameters, Integer.class);
    if (i == null) {
      throw new IllegalArgumentException("No value for paramer: " + AmaProperty.INPUT_PARAMETER_PERIOD_AMA + " specified for study: " + AmaProperty.getInstance().getStudyCode());
    }
    // Unboxing can't hit null here, because the null case has already thrown.
    amaPeriod = i;
    Integer f = AmaProperty.getInstance().getParameterValue(AmaProperty.INPUT_PARAMETER_PERIOD_FAST_SC, inputParameters, Integer.class);
    if (f == null) {
      throw new IllegalArgumentException("No value for paramer: " + AmaProperty.INPUT_PARAMETER_PERIOD_FAST_SC + " specified for study: " + AmaProperty.getInstance().getStudyCode());
    }
    fastSCPeriod = f;
    Integer s = AmaProperty.getInstance().getParameterValue(AmaProperty.INPUT_PARAMETER_PERIOD_SLOW_SC, inputParameters, Integer.class);
    if (s == null) {
      throw new IllegalArgumentException("No value for paramer: " + AmaProperty.INPUT_PARAMETER_PERIOD_SLOW_SC + " specified for study: " + AmaProperty.getInstance().getStudyCode());
    }
    slowSCPeriod = s;

    // The series is read straight from the map, with no type conversion. A key that is present but
    // mapped to null is reported as missing.
    sourceCloses = inputSeries.get(AmaProperty.INPUT_SERIES_CLOSES);
    if (sourceCloses == null) {
      throw new IllegalArgumentException("No series: " + AmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + AmaProperty.getInstance().getStudyCode());
    }
  }

  public AmaSettings(int amaPeriod, int fastSCPeriod, int slowSCPeriod, DoubleSeries sourceCloses) {
    // Boxes the typed values into maps so this path shares the map constructor's validation.
    this(buildInputParameters(amaPeriod, fastSCPeriod, slowSCPeriod), buildInputSeries(sourceCloses));
  }

  private static final Map<String, Object> buildInputParameters(int amaPeriod, int fastSCPeriod, int slowSCPeriod) {
    // A new HashMap is built on each call, so no map is shared between settings objects or
    // callers.
    Map<String, Object> inputParameters = new HashMap<String, Object>();
    inputParameters.put(AmaProperty.INPUT_PARAMETER_PERIOD_AMA, amaPeriod);
    inputParameters.put(AmaProperty.INPUT_PARAMETER_PERIOD_FAST_SC, fastSCPeriod);
    inputParameters.put(AmaProperty.INPUT_PARAMETER_PERIOD_SLOW_SC, slowSCPeriod);
    return inputParameters;
  }

  private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
    Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
    inputSeries.put(AmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
    return inputSeries;
  }

  /**
   * Always builds a new settings object; nothing here caches or reuses instances.
   */
  public static final AmaSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
    return new AmaSettings(inputParameters, inputSeries);
  }

  public int getAmaPeriod() {
    return amaPeriod;
  }

  public int getFastSCPeriod() {
    return fastSCPeriod;
  }

  @Override
  public final Map<String, Object> getInputParameters() {
    // Rebuilt from the fields each time, so a caller that edits the returned map doesn't change
    // these settings.
    return buildInputParameters(amaPeriod, fastSCPeriod, slowSCPeriod);
  }

  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    // Same fresh-map rule as getInputParameters, here for the single closes entry.
    return buildInputSeries(sourceCloses);
  }

  public int getSlowSCPeriod() {
    return slowSCPeriod;
  }

  public DoubleSeries getSourceCloses() {
    return sourceCloses;
  }

  @Override
  public int getSourceMinimumPoints() {
    // Passes all three periods to the algorithm, so the minimum follows its rule rather than one
    // kept here.
    return StudyAlgorithm.AMA.getSourceMinimumPoints(amaPeriod, fastSCPeriod, slowSCPeriod);
  }

}
