package com.veldefen.atas.framework.markets.studies.candlestickpattern;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * The algorithm that computes CandleStick data.
 *
 */
public abstract class CandleStickAlgo
   extends StudyAlgorithm
{
   // number of samples to check for a trend
   public final static int SMA_TREND_PERIOD = 12;

  /**
   * Constructor of the algorithm object.
   * <p>
   * @param algoCode the code of the algorithm.
   */
  public CandleStickAlgo(final String algoCode)
     {
     // Each concrete pattern passes its own code. CandleStickPatternAlgo forwards both compute
     // forms to the instance chosen in the settings.
     super(algoCode);
     }

  /**
   * Check for a specific pattern at a specific index of the input series.
   * <p>
   * @param opens input series for opens
   * @param highs input series for highs
   * @param lows input series for lows
   * @param closes input series for closes
   * @param tickSize size of the smallest unit of price change
   * @param isFX true for a FX security
   * @param output output series
   * @param index index to process
   * @param incremental true for an incremental update
   */
  abstract public void compute(DoubleSeries opens,
                               DoubleSeries highs,
                               DoubleSeries lows,
                               DoubleSeries closes,
                               double tickSize,
                               boolean isFX,
                               Duplicable output,
                               int index,
                               boolean incremental);

  /**
   * Check for a specific pattern on all the input series.
   * <p>
   * @param opens input series for opens
   * @param highs input series for highs
   * @param lows input series for lows
   * @param closes input series for closes
   * @param tickSize size of the smallest unit of price change
   * @param isFX true for a FX security
   * @param output output series
   */
  abstract public void compute(DoubleSeries opens,
                               DoubleSeries highs,
                               DoubleSeries lows,
                               DoubleSeries closes,
                               double tickSize,
                               boolean isFX,
                               Duplicable output);

  /**
   * @return number of samples needed to check for a specific pattern
   */
  abstract public int getAlgoLength();

  /**
   * Checks if the series indicate a downward trend; this default
   * implementation always reports one.
   * @param opens input series for opens
   * @param highs input series for highs
   * @param lows input series for lows
   * @param index index of the series to check
   * @param lookBack number of samples to check
   */
  public boolean isDownTrend(DoubleSeries opens,
                             DoubleSeries highs,
                             DoubleSeries lows,
                             int index,
                             int lookBack)
    {
    // The arguments are ignored, so the result depends on neither lookBack, index nor the series
    // lengths, and an index past the end does not throw here. A pattern that tests this default
    // never fails its downtrend condition.
    return true;
    }

  /**
   * Checks if the series indicate an upward trend; this default
   * implementation always reports one.
   * @param opens input series for opens
   * @param highs input series for highs
   * @param lows input series for lows
   * @param index index of the series to check
   * @param lookBack number of samples to check
   */
  public boolean isUpTrend(DoubleSeries opens,
                           DoubleSeries highs,
                           DoubleSeries lows,
                           int index,
                           int lookBack)
    {
    // As with isDownTrend, the result is true whatever the arguments. An upward-trend test built
    // on this default always passes and never reads the series.
    return true;
    }
}
