package com.veldefen.atas.framework.markets.studies.asio;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * This is the AsioProperty class, describing the input parameters, input series
 * and output series of the Asio study.
 */
public class AsioProperty extends StudyProperty {
  /**
   * Input parameter: limitMove
   */
  public static final String INPUT_PARAMETER_LIMIT_MOVE = "limitMove";

  /**
   * Input parameter: period
   */
  public static final String INPUT_PARAMETER_PERIOD = "period";

  /**
   * Input parameter: maPeriod
   */
  public static final String INPUT_PARAMETER_MA_PERIOD = "maPeriod";

  /**
   * Input series: opens
   */
  public static final String INPUT_SERIES_OPENS = "opens";

  /**
   * Input series: highs
   */
  public static final String INPUT_SERIES_HIGHS = "highs";

  /**
   * Input series: lows
   */
  public static final String INPUT_SERIES_LOWS = "lows";

  /**
   * Input series: closes
   */
  public static final String INPUT_SERIES_CLOSES = "closes";

  /**
   * Output series: asio
   */
  public static final String OUTPUT_SERIES_ASIO = "asio";

  /**
   * Output series: signal
   */
  public static final String OUTPUT_SERIES_SIGNAL = "signal";

  /**
   * Study Code used as unique Asio identifier.
   */
  public static final String STUDY_CODE = StudyAlgorithm.ASIO.getCode();

  /**
   * The AsioProperty singleton
   */
  public static class SingletonHolder {
    /**
     * The AsioProperty instance
     */
    private static final AsioProperty INSTANCE = new AsioProperty();

    /**
     * The holder is never instantiated; it exists only to own INSTANCE.
     */
    private SingletonHolder() {}
  }

  /**
   * Private constructor
   */
  private AsioProperty() {
    // The three lists come from static helpers because they must exist before the super call runs.
    super(STUDY_CODE,
        buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties()
        );
  }

  /**
   * Build input parameters
   *
   * @return list of input parameters
   */
  private static final List<StudyParameterProperty> buildInputParameters() {
    // Each parameter's index is res.size() at insertion, so the add order fixes indices 0, 1 and
    // 2; reordering the calls renumbers them.
    final List<StudyParameterProperty> res = new ArrayList<StudyParameterProperty>(3);

    // limitMove defaults to 3.
    res.add(new StudyParameterProperty(
            res.size(),
            STUDY_CODE,
            INPUT_PARAMETER_LIMIT_MOVE,
            3d,
            new DoubleRange(3d, 3d, 0.1d)
    ));

    // period defaults to 30, with a range of 10 to 100 in steps of 1.
    res.add(new StudyParameterProperty(
        res.size(),
        STUDY_CODE,
        INPUT_PARAMETER_PERIOD,
        30,
        new IntegerRange(10, 100, 1)
    ));

    // maPeriod defaults to 8, with a range of 3 to 100 in steps of 1.
    res.add(new StudyParameterProperty(
        res.size(),
        STUDY_CODE,
        INPUT_PARAMETER_MA_PERIOD,
        8,
        new IntegerRange(3, 100, 1)
    ));

    return res;
  }

  /**
   * Build input series properties
   *
   * @return list of input series properties
   */
  private static final List<StudySeriesProperty> buildInputSeriesProperties() {
    final List<StudySeriesProperty> res = new ArrayList<StudySeriesProperty>(4);

    // The inputs reuse the chart study's output series properties, looked up by these names, in
    // this order.
    res.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_OPENS));
    res.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
    res.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
    res.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

    return res;
  }

  /**
   * Build output series properties
   *
   * @return list of output series properties
   */
  private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
    final List<StudySeriesProperty> res = new ArrayList<StudySeriesProperty>(2);

    // ASIO gets index 0 and signal index 1; Asio looks both up by name, not by index.
    res.add(new StudySeriesProperty(
        res.size(),
        STUDY_CODE,
        OUTPUT_SERIES_ASIO,
        new SeriesColor[] {
            new SeriesColor(107, 142, 35) // RGB olive drab
        },
        DrawType.DRAW_LINE,
        DrawStyle.STYLE_SOLID
    ));

    res.add(new StudySeriesProperty(
        res.size(),
        STUDY_CODE,
        OUTPUT_SERIES_SIGNAL,
        new SeriesColor[] {
            new SeriesColor(112, 128, 144) // RGB slate gray
        },
        DrawType.DRAW_LINE,
        DrawStyle.STYLE_SOLID
    ));

    return res;
  }

  /**
   * Returns the singleton instance of the AsioProperty class.
   *
   * @return singleton instance of the AsioProperty class
   */
  public static final AsioProperty getInstance() {
    // The JVM creates INSTANCE when SingletonHolder is first accessed, so the singleton is built
    // lazily and only once.
    return SingletonHolder.INSTANCE;
  }
}
