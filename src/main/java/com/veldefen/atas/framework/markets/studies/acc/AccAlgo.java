/*
 * Computes acc and trigger from closes. At each start index it first runs StudyAlgorithm.CP to
 * fill the scratch series, then derives acc either from a plain second difference of the closes or
 * from a recursive filter on smoothed closes and the two previous acc values. trigger is acc one
 * point back. The full compute clears every series and walks from the oldest usable index down to
 * 0.
 */
package com.veldefen.atas.framework.markets.studies.acc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class AccAlgo extends StudyAlgorithm
{
  public final void compute(DoubleSeries closes, double alpha, int period, Duplicable tempCycle, Duplicable tempI1, Duplicable tempQ1, Duplicable tempPeriod, Duplicable tempDeltaPhase, Duplicable tempInstPeriod, Duplicable tempCC, Duplicable acc, Duplicable trigger, int startIndex, boolean firstPointComputed)
  {
    if (getRequiredPoints(alpha, period) + startIndex > closes.length()) {
      return;
    }
    CP.compute(closes, alpha, tempCycle, tempI1, tempQ1, tempPeriod, 
      tempDeltaPhase, tempInstPeriod, tempCC, startIndex, 
      firstPointComputed);
    double result;
    // For example, with 20 closes and period 7 the full run starts at index 17, and indices above
    // 20 - 7 - 3 = 10 (17 to 11, seven points) use the plain difference, which supplies the
    // filter's previous values.
    if (startIndex > closes.length() - period - getRequiredPoints(alpha, period)) {
      // Oldest points: plain second difference of the closes
      result = (closes.valueAt(startIndex) - 2.0D * closes.valueAt(startIndex + 1) + closes.valueAt(startIndex + 2)) / 4.0D;
    } else {
      // Recursive filter over the smoothed closes, using the previous acc values
      int offset;
      // offset 1 skips position 0 when the point is added rather than appended.
      if (firstPointComputed) {
        offset = 0;
      } else {
        offset = 1;
      }
      // For example, a CC value of 9 gives alphaTemp 0.2, so the three weights are 0.81, 1.6 and
      // 0.64.
      double alphaTemp = 2.0D / (tempCC.value() + 1.0D);
      result = (1.0D - 0.5D * alphaTemp) * (1.0D - 0.5D * alphaTemp) * 
        (computeSmooth(closes, startIndex) - 2.0D * computeSmooth(closes, startIndex + 1) + 
        computeSmooth(closes, startIndex + 2));
      result = result + 2.0D * (1.0D - alphaTemp) * acc.valueAt(offset) - 
        (1.0D - alphaTemp) * (1.0D - alphaTemp) * 
        acc.valueAt(offset + 1);
    }
    
    if (firstPointComputed) {
      acc.append(result);
      // After the append, index 1 holds the previous acc value; if it is NaN no trigger point is
      // written, so trigger can be shorter than acc.
      double tempTrigger = acc.valueAt(1);
      if (Double.isNaN(tempTrigger)) {
        return;
      }
      trigger.append(tempTrigger);
    } else {
      acc.add(result);
    }
  }
  
  public final void compute(DoubleSeries closes, double alpha, int period, Duplicable tempCycle, Duplicable tempI1, Duplicable tempQ1, Duplicable tempPeriod, Duplicable tempDeltaPhase, Duplicable tempInstPeriod, Duplicable tempCC, Duplicable acc, Duplicable trigger)
  {
    acc.clear();
    trigger.clear();
    tempCycle.clear();
    tempI1.clear();
    tempQ1.clear();
    tempPeriod.clear();
    tempDeltaPhase.clear();
    tempInstPeriod.clear();
    tempCC.clear();
    int startIndex = closes.length() - getRequiredPoints(alpha, period);
    if (startIndex < 0) {
      return;
    }
    while (startIndex >= 0) {
      compute(closes, alpha, period, tempCycle, tempI1, tempQ1, 
        tempPeriod, tempDeltaPhase, tempInstPeriod, tempCC, acc, 
        trigger, startIndex, true);
      startIndex--;
    }
  }
  
  public AccAlgo(String code) {
    super(code, new String[] { "CP" });
  }
  
  /**
   * This is fixed at 3 for any alpha and period, matching the three closes the second difference
   * reads.
   */
  public final int getRequiredPoints(double alpha, int period) {
    return 3;
  }
  
  public final int getSourceMinimumPoints(double alpha, int period) {
    return getRequiredPoints(alpha, period) + 1;
  }
}
