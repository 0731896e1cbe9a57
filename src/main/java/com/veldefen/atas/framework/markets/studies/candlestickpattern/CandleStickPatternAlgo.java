package com.veldefen.atas.framework.markets.studies.candlestickpattern;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * The algorithm that computes CandleStick data.
 *
 */
public class CandleStickPatternAlgo
   extends StudyAlgorithm
{

  /**
   * Constructor of the algorithm object.
   * <p>
   * @param algoCode the code of the algorithm.
   */
  public CandleStickPatternAlgo(final String algoCode)
     {
     super(algoCode);
     }

  public final int getRequiredPoints()
     {
     // This is not tied to the selected pattern's getAlgoLength. Index bounds are left to that
     // pattern's compute, because nothing here checks them.
     return 1;
     }

  public final int getSourceMinimumPoints()
     {
     return 1;
     }

  /**
   * Delegates the computation at the given index to the selected candle stick algorithm.
   */
  public final void compute(
        final DoubleSeries opens,
        final DoubleSeries highs,
        final DoubleSeries lows,
        final DoubleSeries closes,
        final double tickSize,
        final boolean isFX,
        final CandleStickAlgo algo,
        final Duplicable output,
        final int index,
        final boolean append)
     {
     // Pure delegation: the output series and the flag go straight to algo.
     algo.compute(opens, highs, lows, closes, tickSize, isFX, output, index, append);
     }

  /**
   * Delegates the computation over all samples to the selected candle stick algorithm.
   */
  public final void compute(
        final DoubleSeries opens,
        final DoubleSeries highs,
        final DoubleSeries lows,
        final DoubleSeries closes,
        final double tickSize,
        final boolean isFX,
        final CandleStickAlgo algo,
        final Duplicable output)
     {
     algo.compute(opens, highs, lows, closes, tickSize, isFX, output);
     }
  }
