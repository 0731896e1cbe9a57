package com.veldefen.atas.framework.markets.studies.asio;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * This is the AsioSettings to store chart data and build the Asio accordingly.
 */
public class AsioSettings extends StudyDataSettings {
  /**
   * Limit move parameter value
   */
  private final double limitMove;

  /**
   * Period parameter value
   */
  private final int period;

  /**
   * MA period parameter value
   */
  private final int maPeriod;

  /**
   * Opens source series
   */
  private final DoubleSeries sourceOpens;

  /**
   * Highs source series
   */
  private final DoubleSeries sourceHighs;

  /**
   * Lows source series
   */
  private final DoubleSeries sourceLows;

  /**
   * Closes source series
   */
  private final DoubleSeries sourceCloses;

  /**
   * Construct a new instance of the AsioSettings with specified chart data.
   *
   * @param inputParameters the input parameters (Map of parameter key to parameter value)
   * @param inputSeries     the input series (Map from input series name to input series data)
   */
  public AsioSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
    // super receives the raw maps before the fields here are read and checked.
    super(AsioProperty.getInstance(), inputParameters, inputSeries);

    // A null result aborts construction before unboxing, which would otherwise throw
    // NullPointerException. Parameters are checked before series, so only the first missing entry
    // is reported.
    final Double limitMove = AsioProperty.getInstance().getParameterValue(AsioProperty.INPUT_PARAMETER_LIMIT_MOVE,
        inputParameters, Double.class);
    if (limitMove == null) {
      throw new IllegalArgumentException("No value for paramer: " + AsioProperty.INPUT_PARAMETER_LIMIT_MOVE +
          " specified for study: " + AsioProperty.getInstance().getStudyCode());
    }
    this.limitMove = limitMove;

    // Same presence check for period; this constructor checks no range.
    final Integer period = AsioProperty.getInstance().getParameterValue(AsioProperty.INPUT_PARAMETER_PERIOD,
        inputParameters, Integer.class);
    if (period == null) {
      throw new IllegalArgumentException("No value for paramer: " + AsioProperty.INPUT_PARAMETER_PERIOD +
          " specified for study: " + AsioProperty.getInstance().getStudyCode());
    }
    this.period = period;

    // Same presence check for maPeriod.
    final Integer maPeriod = AsioProperty.getInstance().getParameterValue(AsioProperty.INPUT_PARAMETER_MA_PERIOD,
        inputParameters, Integer.class);
    if (maPeriod == null) {
      throw new IllegalArgumentException("No value for paramer: " + AsioProperty.INPUT_PARAMETER_MA_PERIOD +
          " specified for study: " + AsioProperty.getInstance().getStudyCode());
    }
    this.maPeriod = maPeriod;

    // Each series is looked up under its AsioProperty input name; a missing one throws
    // IllegalArgumentException.
    sourceOpens = inputSeries.get(AsioProperty.INPUT_SERIES_OPENS);
    if (sourceOpens == null) {
      throw new IllegalArgumentException("No series: " + AsioProperty.INPUT_SERIES_OPENS + " specified for study: " +
          AsioProperty.getInstance().getStudyCode());
    }

    sourceHighs = inputSeries.get(AsioProperty.INPUT_SERIES_HIGHS);
    if (sourceHighs == null) {
      throw new IllegalArgumentException("No series: " + AsioProperty.INPUT_SERIES_HIGHS + " specified for study: " +
          AsioProperty.getInstance().getStudyCode());
    }

    sourceLows = inputSeries.get(AsioProperty.INPUT_SERIES_LOWS);
    if (sourceLows == null) {
      throw new IllegalArgumentException("No series: " + AsioProperty.INPUT_SERIES_LOWS + " specified for study: " +
          AsioProperty.getInstance().getStudyCode());
    }

    sourceCloses = inputSeries.get(AsioProperty.INPUT_SERIES_CLOSES);
    if (sourceCloses == null) {
      throw new IllegalArgumentException("No series: " + AsioProperty.INPUT_SERIES_CLOSES + " specified for study: " +
          AsioProperty.getInstance().getStudyCode());
    }
  }

  /**
   * Constructs a new instance of AsioSettings with given source series and parameters.
   *
   * @param limitMove    the limit move value
   * @param period       the period value
   * @param maPeriod     the MA period value
   * @param sourceOpens  the opens source data
   * @param sourceHighs  the highs source data
   * @param sourceLows   the lows source data
   * @param sourceCloses the closes source data
   */
  public AsioSettings(final double limitMove, final int period, final int maPeriod, final DoubleSeries sourceOpens,
      final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
    // Routes through the maps so that both constructors share the same lookup and validation.
    this(buildInputParameters(limitMove, period, maPeriod), buildInputSeries(sourceOpens, sourceHighs, sourceLows, sourceCloses));
  }

  /**
   * Builds the input parameters map from given parameters
   *
   * @param limitMove    the limit move value
   * @param period       the period value
   * @param maPeriod     the MA period value
   *
   * @return the built input parameters
   */
  private static final Map<String, Object> buildInputParameters(final double limitMove,
      final int period, final int maPeriod) {
    // A fresh map on each call. limitMove is boxed to Double and both periods to Integer, which
    // matches the types the map constructor reads back.
    Map<String, Object> res = new HashMap<String, Object>();
    res.put(AsioProperty.INPUT_PARAMETER_LIMIT_MOVE, limitMove);
    res.put(AsioProperty.INPUT_PARAMETER_PERIOD, period);
    res.put(AsioProperty.INPUT_PARAMETER_MA_PERIOD, maPeriod);
    return res;
  }

  /**
   * Builds the input series Map from given data
   *
   * @param sourceOpens  the opens source data
   * @param sourceHighs  the highs source data
   * @param sourceLows   the lows source data
   * @param sourceCloses the closes source data
   *
   * @return the built input series map
   */
  private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceOpens,
      final DoubleSeries sourceHighs, final DoubleSeries sourceLows,
      final DoubleSeries sourceCloses) {
    // A fresh map on each call; it holds the same series references, not copies.
    final Map<String, DoubleSeries> res = new HashMap<String, DoubleSeries>();
    res.put(AsioProperty.INPUT_SERIES_OPENS, sourceOpens);
    res.put(AsioProperty.INPUT_SERIES_HIGHS, sourceHighs);
    res.put(AsioProperty.INPUT_SERIES_LOWS, sourceLows);
    res.put(AsioProperty.INPUT_SERIES_CLOSES, sourceCloses);
    return res;
  }

  /**
   * Creates a new instance of the AsioSettings.
   *
   * @param inputParameters the input parameters (Map of parameter key to parameter value)
   * @param inputSeries     the input series (Map from input series name to input series data)
   *
   * @return built AsioSettings instance
   */
  public static final AsioSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
    // Always builds a new instance; this method does no caching.
    return new AsioSettings(inputParameters, inputSeries);
  }

  @Override
  public final Map<String, Object> getInputParameters() {
    // Rebuilt from the fields, so editing the returned map does not change these settings.
    return buildInputParameters(limitMove, period, maPeriod);
  }

  /**
   * Returns the input series map built from the source series.
   *
   * @return the input series map built from the source series
   */
  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    // A new map holding the same series objects, so editing the map leaves these settings
    // unchanged.
    return buildInputSeries(sourceOpens, sourceHighs, sourceLows, sourceCloses);
  }

  /**
   * Returns the limit move parameter.
   *
   * @return the limit move parameter
   */
  public final double getLimitMove() {
    return limitMove;
  }

  /**
   * Returns the MA period parameter.
   *
   * @return the MA period parameter
   */
  public final int getMaPeriod() {
    return maPeriod;
  }

  @Override
  public final int getPeriod() {
    return period;
  }

  /**
   * Returns the closes source series.
   *
   * @return the closes source series
   */
  public final DoubleSeries getSourceCloses() {
    return sourceCloses;
  }

  /**
   * Returns the highs source series.
   *
   * @return the highs source series
   */
  public final DoubleSeries getSourceHighs() {
    return sourceHighs;
  }

  /**
   * Returns the lows source series.
   *
   * @return the lows source series
   */
  public final DoubleSeries getSourceLows() {
    return sourceLows;
  }

  @Override
  public int getSourceMinimumPoints() {
    // The defaults give 30 + 8 - 1 = 37.
    return StudyAlgorithm.ASIO.getSourceMinimumPoints(limitMove, period, maPeriod);
  }

  /**
   * Returns the opens source series.
   *
   * @return the opens source series
   */
  public final DoubleSeries getSourceOpens() {
    return sourceOpens;
  }
}
