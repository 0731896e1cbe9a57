/*
 * Computes the MMA value for a window of period source points as the SMA at that index plus a
 * weighted sum whose weights fall linearly from the window's first point to its last. The
 * five-argument compute writes one value, and the three-argument one rebuilds the whole output
 * from it.
 */
package com.veldefen.atas.framework.markets.studies.mma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.StudyAlgorithm;

public class MmaAlgo extends MvgAlgo {

  public MmaAlgo(String code) {
    super(code, new String[] { "SMA" });
  }

  private final double compute(DoubleSeries source, int period, double nothing, int index) {
    double result = 0;
    for(int i=0; i<period; i++) {
      // Weights are (period - 1 - 2i) / 2. For period 3 they are 1, 0, -1, so values 10, 8, 6 give
      // 4, which is scaled by 6 / (4 * 3) to 2.
      result += source.valueAt(index + i) * ( ( period - 1 - ( i * 2 ) ) / 2.0 );
    }
    return StudyAlgorithm.SMA.compute(source, period, index) + ( result * 6 ) / ( ( period + 1 ) * period );
  }

  @Override
  public final int getRequiredPoints(int period) {
    return period;
  }

  @Override
  public final int getSourceMinimumPoints(int period) {
    return period;
  }

  @Override
  public final void compute(
      DoubleSeries source,
      int period,
      Duplicable output,
      int lastIndex,
      boolean isNewPoint) {
    // A window must fit in the source. With length 10 and period 3, lastIndex 7 fits but 8 returns
    // here.
    if(this.getSourceMinimumPoints(period) + lastIndex > source.length()) {
      return;
    }
    final double MMA_BASE_VALUE = this.compute(source, period, output.valueAt(1) , lastIndex);
    if(isNewPoint) {
      output.append(MMA_BASE_VALUE);
    } else {
      output.add(MMA_BASE_VALUE);
    }
  }

  @Override
  public final void compute(DoubleSeries source, int period, Duplicable output) {
    output.clear();
    // Counts down from the oldest full window, so index 0 is appended last. Length 5 and period 3
    // give three values.
    int lastIndex = source.length() - this.getRequiredPoints(period);
    if(lastIndex < 0) {
      return;
    }
    while(lastIndex >= 0) {
      this.compute(source, period, output, lastIndex--, true);
    }
  }

}
