package com.veldefen.atas.framework.markets.studies.vidya;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class VidyaAlgo extends StudyAlgorithm {
  
  /** Computes study value at given offset from the previous study value. */
  private final double compute(final DoubleSeries sourceCloses, final int period, final int historicalPeriod, final double valueSeriesLatomaValue, final int offset) {
    // A NaN previous value seeds the series with the close at offset itself.
    if(Double.isNaN(valueSeriesLatomaValue)) {
      return sourceCloses.valueAt(offset);
    }
    
    final double deviationHistorical = computeSTDDEV(sourceCloses, period, offset);
    final double smaHistorical = computeSTDDEV(sourceCloses, historicalPeriod, offset);
    // With period 9, 2/(period+1) is 0.2. If the two deviations are equal, the factor is 0.2,
    // giving 0.2*close + 0.8*previous.
    final double correctionFactor = deviationHistorical / smaHistorical * (2.0D / (period + 1));
    return sourceCloses.valueAt(offset) * correctionFactor + (1.0D - correctionFactor) * valueSeriesLatomaValue;
  }
  
  /** Computes study value at given offset and adds it to output, or replaces output's last value. */
  public final void compute(final DoubleSeries sourceCloses, final int period, final int historicalPeriod, final Duplicable output, final int offset, final boolean shiftLeft) {
    // Needs strictly more than the longer window's closes beyond offset. With a longer window of 30
    // at offset 0, that is 31 closes.
    if(sourceCloses.length() <= getSourceMinimumPoints(period, historicalPeriod) + offset) {
      return;
    }

    // When appending, the base is the current last value. When replacing, the base is the value
    // before the last (valueAt(1)), so repeated updates don't compound.
    final double valueSeriesValue = compute(sourceCloses, period, historicalPeriod, shiftLeft ? output.value() : output.valueAt(1), offset);
    if(Double.isNaN(valueSeriesValue)) {
      return;
    }
    
    if(shiftLeft) {
      output.append(valueSeriesValue);
    }
    else {
      output.add(valueSeriesValue);
    }
  }
  
  public final void compute(final DoubleSeries sourceCloses, final int period, final int historicalPeriod, final Duplicable output) {
    output.clear();
    
    // The extra decrement below matches the strict check above. With 40 closes and
    // a longer window of 30, offsets 9..0 append 10 values.
    int i = sourceCloses.length() - getSourceMinimumPoints(period, historicalPeriod);
    if(i < 0) {
      return;
    }
    i--;
    while(i >= 0) {
      compute(sourceCloses, period, historicalPeriod, output, i, true);
      i--;
    }
  }
  
  public VidyaAlgo(final String code) {
    super(code, new String[] {"SMA"});
  }
  
  public final int getRequiredPoints(final int historicalPeriod) {
    return historicalPeriod;
  }

  /**
   * The source must cover the longer of the two windows, because both deviations are taken at
   * every offset.
   */
  public final int getSourceMinimumPoints(final int period, final int historicalPeriod) {
    return Math.max(period, historicalPeriod);
  }
}
