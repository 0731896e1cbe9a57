/*
 * Computes a moving median, where each output value is the median of period consecutive source
 * points starting at an index. The five-argument compute writes one value, and the three-argument
 * one rebuilds the output from the oldest window down to index 0.
 */
package com.veldefen.atas.framework.markets.studies.mmma;

import java.util.Arrays;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.StudyAlgorithm;

public class MmmaAlgo extends MvgAlgo {

  public MmmaAlgo(String code) {
    super(code);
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
    if(this.getRequiredPoints(period) + lastIndex > source.length()) {
      return;
    }

    double median;
    double[] values = new double[period];
    for(int i=0; i<period; i++) {
      values[i] = source.valueAt(lastIndex + i);
    }
    // Sorting a copy leaves the source untouched. Arrays.sort places NaN after every number.
    Arrays.sort(values);

    // An even period averages the two middle values, so 5, 1, 3, 9 sort to 1, 3, 5, 9 and give 4.
    // Period 3 with 1, 3, 5 takes index 1, giving 3.
    if(( period % 2) == 0 ) {
      median = ( ( values[(period / 2)] + values[( period / 2 )-1] ) * 0.5 );
    } else {
      median = values[ ( period - 1 ) / 2 ];
    }

    // A NaN median writes nothing, so that window adds no entry to the output.
    if(Double.isNaN(median)) {
      return;
    }

    if(isNewPoint) {
      output.append(median);
    } else {
      output.add(median);
    }
  }

  @Override
  public final void compute(DoubleSeries source, int period, Duplicable output) {
    output.clear();
    // Length 5 and period 3 start at index 2 and give windows 2, 1, 0, with index 0 appended last.
    int lastIndex = source.length() - period;
    if(lastIndex < 0) {
      return;
    }
    while(lastIndex >= 0) {
      this.compute(source, period, output, lastIndex--, true);
    }
  }

}
