/*
 * Turns a closes series into VI values, one per offset. The bulk compute clears the output and
 * walks offsets from the oldest usable one down to 0, and each offset goes through the
 * single-offset compute. The single-offset compute appends or adds one value, depending on its
 * flag.
 */
package com.veldefen.atas.framework.markets.studies.vi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ViAlgo extends StudyAlgorithm {
  
  /** Computes study value at given offset and adds it to output, or replaces output's last value. */
  public final void compute(final DoubleSeries sourceCloses, final int period, final double deviations, final Duplicable output, final int offset, final boolean shiftLeft) {
    // At least period closes are needed beyond the offset. For example, period 10 at offset 3
    // needs 13 closes, and with fewer nothing is written.
    if(sourceCloses.length() < getRequiredPoints(period) + offset) {
      return;
    }

    final double STDEV = computeSTDEV(sourceCloses, period, offset);
    final double SMA = STDEV / period;
    // Squaring the deviation-scaled root gives SMA times deviations squared, so the result reduces
    // to 1 / (deviations * sqrt(SMA)). SMA 4 and deviations 2 give 4 / 16 = 0.25.
    final double STDEVPowDeviation = Math.pow(Math.sqrt(SMA) * deviations, 2.0D);
    final double SqrtSMADeviation = deviations * Math.sqrt(SMA);
    
    final double valueSeriesValue;
    // A zero denominator yields 0 instead of a division.
    if(STDEVPowDeviation == 0.0D) {
      valueSeriesValue = 0.0D;
    }
    else {
      valueSeriesValue = SqrtSMADeviation / STDEVPowDeviation;
    }
    
    // A negative or NaN SMA makes sqrt NaN, and such a value is dropped without touching the
    // output.
    if(Double.isNaN(valueSeriesValue)) {
      return;
    }
    
    // Vi.updateData passes its add flag here, so the flag picks append over add.
    if(shiftLeft) {
      output.append(valueSeriesValue);
    }
    else {
      output.add(valueSeriesValue);
    }
  }
  
  public final void compute(final DoubleSeries sourceCloses, final int period, final double deviations, final Duplicable output) {
    output.clear();
    
    // With 15 closes and period 10, offsets 5 down to 0 append six values, oldest first.
    int i = sourceCloses.length() - getRequiredPoints(period);
    if(i < 0) {
      return;
    }
    while(i >= 0) {
      compute(sourceCloses, period, deviations, output, i, true);
      i--;
    }
  }
  
  public ViAlgo(final String code) {
    super(code, new String[] {"SMA"});
  }
  
  public final int getRequiredPoints(final int period) {
    return period;
  }

  public final int getSourceMinimumPoints(final int period) {
    return period;
  }
}
