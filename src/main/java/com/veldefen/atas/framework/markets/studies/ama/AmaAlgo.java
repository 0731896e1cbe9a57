package com.veldefen.atas.framework.markets.studies.ama;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Adaptive Moving Average algorithm.
 */
public class AmaAlgo
    extends StudyAlgorithm {

  /**
   * Index 0 is the newest bar, so shift + amaPeriod is the oldest close in the window. er uses
   * |change| and lies in 0..1, because |change| never exceeds the summed steps. With
   * defaults 10/2/30: k1 = 0.667 and k2 = 0.0645. er = 1 gives sc² ≈ 0.444, and er = 0 gives sc² ≈
   * 0.0042.
   */
  private final double compute(DoubleSeries closes, int amaPeriod, int fastSCPeriod, int slowSCPeriod, double amaValue, int shift) {
    double change = closes.valueAt(shift) - closes.valueAt(shift + amaPeriod);
    double volatility = 0;
    for (int i = 0; i < amaPeriod; i++) {
      volatility += Math.abs(closes.valueAt(shift + i) - closes.valueAt(shift + i + 1));
    }
    double er;
    // Equal closes across the window give zero volatility. er = 0 then leaves only the slow
    // constant, which avoids division by zero.
    if (volatility != 0) {
      er = Math.abs(change) / volatility;
    } else {
      er = 0;
    }
    double k1 = 2.0 / (fastSCPeriod + 1);
    double k2 = 2.0 / (slowSCPeriod + 1);
    double sc = er * (k1 - k2) + k2;
    double ama = amaValue + Math.pow(sc, 2) * (closes.valueAt(shift) - amaValue);
    return ama;
  }

  /*
   * Method to compute a single value at the given index.
   */
  public final void compute(DoubleSeries sourceCloses, int amaPeriod, int fastSCPeriod, int slowSCPeriod, Duplicable main, int index, boolean append) {
    // From index there must be amaPeriod + 1 closes. Otherwise nothing is written.
    if ((index + getSourceMinimumPoints(amaPeriod, fastSCPeriod, slowSCPeriod)) > sourceCloses.length()) {
      return;
    }
    double amaValue = main.valueAt(append ? 0 : 1);

    // With no earlier value to adapt from, the raw close seeds the series.
    if (Double.isNaN(amaValue)) {
      if (append) {
        main.append(sourceCloses.valueAt(index));
      } else {
        main.add(sourceCloses.valueAt(index));
      }
      return;
    }
    amaValue = compute(sourceCloses, amaPeriod, fastSCPeriod, slowSCPeriod, amaValue, index);
    if (append) {
      main.append(amaValue);
    } else {
      main.add(amaValue);
    }
  }

  /*
   * Method to compute whole series.
   */
  public final void compute(DoubleSeries sourceCloses, int amaPeriod, int fastSCPeriod, int slowSCPeriod, Duplicable main) {
    main.clear();
    // This is the oldest bar with a full window. For example, 50 closes and amaPeriod 10 give
    // index 39, which is seeded with its close and walked down to 0.
    int index = sourceCloses.length() - getSourceMinimumPoints(amaPeriod, fastSCPeriod, slowSCPeriod);
    if (index < 0) {
      return;
    }
    double fastEMAValue = sourceCloses.valueAt(index);
    main.append(fastEMAValue);
    while (index > 0) {
      index--;
      fastEMAValue = compute(sourceCloses, amaPeriod, fastSCPeriod, slowSCPeriod, main.value(), index);
      main.append(fastEMAValue);
    }
  }

  public AmaAlgo(String code) {
    super(code);
  }

  /**
   * Only amaPeriod sets the window. The fast and slow periods change the smoothing, not the number
   * of bars needed.
   */
  public final int getRequiredPoints(int amaPeriod, int fastSCPeriod, int slowSCPeriod) {
    return amaPeriod + 1;
  }

  public final int getSourceMinimumPoints(int amaPeriod, int amaPeriod1, int amaPeriod2) {
    return amaPeriod + 1;
  }
}
