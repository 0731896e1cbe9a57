/*
 * Holds one validated VIDYA configuration: the integer period and historical period, plus the
 * closes series. The map-based constructor does all the checking and throws
 * IllegalArgumentException when any of the three is absent. The value constructor and getInstance
 * both go through it. Vidya reads the fields for each rebuild and update, and the map getters
 * rebuild fresh maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.vidya;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/** Uses the following input parameters:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_PARAMETER_PERIOD}) - period of study computations, <br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_PARAMETER_HISTORICAL_PERIOD}) - historical period used in study computations.<br/>
  * Uses the following input data series:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_SERIES_CLOSES}) - closing values data series.<br/>
  */
public class VidyaSettings extends StudyDataSettings {

  /** The value of ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_PARAMETER_PERIOD}) of this study. */
  private final int period;
  /** The value of ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_PARAMETER_HISTORICAL_PERIOD}) of this study. */
  private final int historicalPeriod;
  
  /** The value of ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_SERIES_CLOSES}) of this study. */
  private final DoubleSeries sourceCloses;
  
  /** Please use {@link #getInstance(Map, Map)} instead. */
  public VidyaSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
    // The raw maps go to the superclass first, and the fields are then extracted from the same
    // maps.
    super(VidyaProperty.getInstance(), inputParameters, inputSeries);
    
    // The value is looked up under the period name as an Integer, and a null result aborts
    // construction.
    final Integer parameterPeriod = VidyaProperty.getInstance().getParameterValue(VidyaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
    if(parameterPeriod == null) {
      throw new IllegalArgumentException("No value for paramer: "+VidyaProperty.INPUT_PARAMETER_PERIOD+" specified for study: "+VidyaProperty.getInstance().getStudyCode());
    }
    period = parameterPeriod.intValue();
    
    // The historical period is read the same way. It is held in parameterSmaPeriod and stored in
    // historicalPeriod.
    final Integer parameterSmaPeriod = VidyaProperty.getInstance().getParameterValue(VidyaProperty.INPUT_PARAMETER_HISTORICAL_PERIOD, inputParameters, Integer.class);
    if(parameterSmaPeriod == null) {
      throw new IllegalArgumentException("No value for paramer: "+VidyaProperty.INPUT_PARAMETER_HISTORICAL_PERIOD+" specified for study: "+VidyaProperty.getInstance().getStudyCode());
    }
    historicalPeriod = parameterSmaPeriod.intValue();
    
    // A missing or null closes entry aborts construction.
    sourceCloses = inputSeries.get(VidyaProperty.INPUT_SERIES_CLOSES);
    if(sourceCloses == null) {
      throw new IllegalArgumentException("No series: "+VidyaProperty.INPUT_SERIES_CLOSES+" specified for study: "+VidyaProperty.getInstance().getStudyCode());
    }
  }

  public VidyaSettings(final int period, final int historicalPeriod, final DoubleSeries sourceCloses) {
    // Wraps the values in maps keyed by the VidyaProperty names, so they pass the same checks as
    // map input.
    this(buildInputParameters(period, historicalPeriod), buildInputSeries(sourceCloses));
  }
  
  private static final Map<String, Object> buildInputParameters(final int period, final int historicalPeriod) {
    final Map<String, Object> inputParameters = new HashMap<String, Object>();
    inputParameters.put(VidyaProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
    // The keys must match the names the map-based constructor reads.
    inputParameters.put(VidyaProperty.INPUT_PARAMETER_HISTORICAL_PERIOD, Integer.valueOf(historicalPeriod));
    return inputParameters;
  }
  
  private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
    final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
    inputSeries.put(VidyaProperty.INPUT_SERIES_CLOSES, sourceCloses);
    return inputSeries;
  }

  public static final VidyaSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
    return new VidyaSettings(inputParameters, inputSeries);
  }
  
  /** Returns historical period of this settings. */
  public final int getHistoricalPeriod() {
    return historicalPeriod;
  }
  
  @Override
  public final Map<String, Object> getInputParameters() {
    // Each call returns a new map, and changing it leaves these settings untouched.
    return buildInputParameters(period, historicalPeriod);
  }
  
  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    // Likewise a fresh map with only the closes series.
    return buildInputSeries(sourceCloses);
  }
  
  @Override
  public final int getPeriod() {
    // This is the shorter window passed to VidyaAlgo as period.
    return period;
  }
  
  /** Returns values time series that contains closing values. */
  public final DoubleSeries getSourceCloses() {
    return sourceCloses;
  }
  
  @Override
  public int getSourceMinimumPoints() {
    // Returns the larger of the two periods, for example 30 for periods 9 and 30. VidyaAlgo writes
    // values only when strictly more closes than that exist.
    return StudyAlgorithm.VIDYA.getSourceMinimumPoints(period, historicalPeriod);
  }
  
}
