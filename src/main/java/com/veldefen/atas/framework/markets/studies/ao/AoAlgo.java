/*
 * Computes the Awesome Oscillator, at each index the fast median SMA minus the slow median SMA
 * over the highs and lows, using computeMedianSMA from StudyAlgorithm. Next to each value it
 * records a trend flag: 1 when the value is not below the previous one, else 0. The full compute
 * clears both outputs and walks from the oldest computable index down to index 0. The indexed
 * compute handles a single index.
 */
package com.veldefen.atas.framework.markets.studies.ao;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Awesome Oscillator algorithm.
 */
public class AoAlgo
    extends StudyAlgorithm {

  public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, int fastPeriod, int slowPeriod, Duplicable main, Duplicable trend, int index, boolean append) {
    // With fast 5 and slow 34, and 40 highs but 38 lows, the limit is 38. Any index above 4
    // returns without writing anything.
    if ((index + getRequiredPoints(fastPeriod, slowPeriod)) > Math.min(sourceHighs.length(), sourceLows.length())) {
      return;
    }
    // add to the underlying data
    if (append) {
      main.append(compute(sourceHighs, sourceLows, fastPeriod, slowPeriod, index));
      // main is written first, so main.value() here is the new reading and valueAt(1) is the one
      // before it.
      trend.append((main.value() >= main.valueAt(1)) ? 1 : 0);
    } else {
      main.add(compute(sourceHighs, sourceLows, fastPeriod, slowPeriod, index));
      trend.add((main.value() >= main.valueAt(1)) ? 1 : 0);
    }
  }

  private final double compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, int fastPeriod, int slowPeriod, int index) {
    double fast = computeMedianSMA(sourceHighs, sourceLows, fastPeriod, index);
    double slow = computeMedianSMA(sourceHighs, sourceLows, slowPeriod, index);
    return fast - slow;
  }

  public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, int fastPeriod, int slowPeriod, Duplicable main, Duplicable trend) {
    main.clear();
    trend.clear();
    int bars = Math.min(sourceHighs.length(), sourceLows.length());
    // With 40 bars and periods 5/34, index starts at 6. The loop computes indexes 6 down to 0,
    // which is seven values, oldest first.
    int index = bars - getRequiredPoints(fastPeriod, slowPeriod);
    if (index < 0) {
      return;
    }
    while (index >= 0) {
      main.append(compute(sourceHighs, sourceLows, fastPeriod, slowPeriod, index));
      trend.append((main.value() >= main.valueAt(1)) ? 1 : 0);
      index--;
    }
  }

  public AoAlgo(String code) {
    super(code);
  }

  /**
   * The larger period governs, so a fast period set above the slow one is still covered.
   */
  public final int getRequiredPoints(int fastPeriod, int slowPeriod) {
    return Math.max(fastPeriod, slowPeriod);
  }

  public final int getSourceMinimumPoints(int fastPeriod, int slowPeriod) {
    return Math.max(fastPeriod, slowPeriod);
  }
}
