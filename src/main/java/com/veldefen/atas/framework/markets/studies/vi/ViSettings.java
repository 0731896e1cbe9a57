/*
 * Holds one validated VI configuration: an integer period, a double deviations and the closes
 * series. Both constructors end in the map-based one, which checks that all three are present and
 * throws IllegalArgumentException otherwise. Vi reads these values for every rebuild and update
 * and uses the settings object as its cache key. The map getters rebuild their maps from the
 * stored fields, so the maps always reflect what was validated.
 */
package com.veldefen.atas.framework.markets.studies.vi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/** Uses the following input parameters:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_PARAMETER_PERIOD}) - period of study computations, <br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_PARAMETER_DEVIATIONS}) - number of deviations used in study computations.<br/>
  * Uses the following input data series:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_SERIES_CLOSES}) - closing values data series.<br/>
  */
public class ViSettings extends StudyDataSettings {

  /** The value of ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_PARAMETER_PERIOD}) of this study. */
  private final int period;
  /** The value of ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_PARAMETER_DEVIATIONS}) of this study. */
  private final double deviations;
  
  /** The value of ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_SERIES_CLOSES}) of this study. */
  private final DoubleSeries sourceCloses;
  
  /** Please use {@link #getInstance(Map, Map)} instead. */
  public ViSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
    // The superclass receives the raw maps first, and the typed fields below are extracted from
    // those same maps afterwards.
    super(ViProperty.getInstance(), inputParameters, inputSeries);
    
    // ViProperty looks the value up in the map as an Integer. A null result means no usable value,
    // and construction stops with an exception.
    final Integer parameterPeriod = ViProperty.getInstance().getParameterValue(ViProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
    if(parameterPeriod == null) {
      throw new IllegalArgumentException("No value for paramer: "+ViProperty.INPUT_PARAMETER_PERIOD+" specified for study: "+ViProperty.getInstance().getStudyCode());
    }
    period = parameterPeriod.intValue();
    
    // Deviations goes through the same lookup and null check, this time as a Double.
    final Double parameterDeviations = ViProperty.getInstance().getParameterValue(ViProperty.INPUT_PARAMETER_DEVIATIONS, inputParameters, Double.class);
    if(parameterDeviations == null) {
      throw new IllegalArgumentException("No value for paramer: "+ViProperty.INPUT_PARAMETER_DEVIATIONS+" specified for study: "+ViProperty.getInstance().getStudyCode());
    }
    deviations = parameterDeviations.doubleValue();
    
    // A missing closes entry, or one mapped to null, also aborts construction.
    sourceCloses = inputSeries.get(ViProperty.INPUT_SERIES_CLOSES);
    if(sourceCloses == null) {
      throw new IllegalArgumentException("No series: "+ViProperty.INPUT_SERIES_CLOSES+" specified for study: "+ViProperty.getInstance().getStudyCode());
    }
  }

  public ViSettings(final int period, final double deviations, final DoubleSeries sourceCloses) {
    // Boxes the arguments into maps so the typed constructor takes the same validation path as
    // map-based callers. A null sourceCloses therefore throws here as well.
    this(buildInputParameters(period, deviations), buildInputSeries(sourceCloses));
  }
  
  private static final Map<String, Object> buildInputParameters(final int period, final double deviations) {
    final Map<String, Object> inputParameters = new HashMap<String, Object>();
    // The keys must be the ViProperty names, because the map-based constructor looks the values up
    // by exactly these names.
    inputParameters.put(ViProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
    inputParameters.put(ViProperty.INPUT_PARAMETER_DEVIATIONS, Double.valueOf(deviations));
    return inputParameters;
  }
  
  private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
    final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
    inputSeries.put(ViProperty.INPUT_SERIES_CLOSES, sourceCloses);
    return inputSeries;
  }

  public static final ViSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
    return new ViSettings(inputParameters, inputSeries);
  }
  
  /** Returns number of deviations of this settings. */
  public final double getDeviations() {
    return deviations;
  }
  
  @Override
  public final Map<String, Object> getInputParameters() {
    // A new map is built on every call, so a caller that changes the returned map does not alter
    // these settings.
    return buildInputParameters(period, deviations);
  }
  
  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    // Likewise a fresh map holding only the closes series.
    return buildInputSeries(sourceCloses);
  }
  
  @Override
  public final int getPeriod() {
    return period;
  }
  
  /** Returns values time series that contains closing values. */
  public final DoubleSeries getSourceCloses() {
    return sourceCloses;
  }

  @Override
  public int getSourceMinimumPoints() {
    // For VI this equals period, so period 10 asks for 10 closes.
    return StudyAlgorithm.VI.getSourceMinimumPoints(period);
  }
}
