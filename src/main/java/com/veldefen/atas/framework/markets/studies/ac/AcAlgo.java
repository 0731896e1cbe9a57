/*
 * Computes AC by running StudyAlgorithm.AO on the highs and lows into a scratch series at each
 * index, then subtracting an SMA of that AO series over fastPeriod. The full compute clears both
 * series and walks from the oldest usable index down to 0, so points are appended in time order.
 */
package com.veldefen.atas.framework.markets.studies.ac;

import unnamed.Duplicable;
import unnamed.DefaultProviderFactory;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class AcAlgo extends StudyAlgorithm
{
  public final void compute(DoubleSeries highs, DoubleSeries lows, int fastPeriod, int slowPeriod, Duplicable tempBars, Duplicable main, int startIndex, boolean firstPointComputed)
  {
    // The shorter of highs and lows bounds the window; for example, fast 5 and slow 34 need 34
    // points from startIndex onward.
    if (startIndex + getRequiredPoints(fastPeriod, slowPeriod) > Math.min(highs.length(), lows.length())) {
      return;
    }
    AO.compute(highs, lows, fastPeriod, slowPeriod, tempBars, 
      DefaultProviderFactory.DEFAULT, startIndex, firstPointComputed);
    
    double ao = tempBars.value() - SMA.compute(
      tempBars, fastPeriod, 0);
    // A NaN writes no point, so main can end up shorter than tempBars.
    if (Double.isNaN(ao)) {
      return;
    }
    if (firstPointComputed) {
      main.append(ao);
    } else {
      main.add(ao);
    }
  }
  
  public final void compute(DoubleSeries highs, DoubleSeries lows, int fastPeriod, int slowPeriod, Duplicable tempBars, Duplicable main)
  {
    main.clear();
    tempBars.clear();
    // For example, 40 bars with periods 5 and 34 give startIndex 6, so indices 6 down to 0 are
    // computed.
    int startIndex = Math.min(highs.length(), lows.length()) - getRequiredPoints(fastPeriod, slowPeriod);
    if (startIndex < 0) {
      return;
    }
    while (startIndex >= 0) {
      compute(highs, lows, fastPeriod, slowPeriod, tempBars, main, 
        startIndex, true);
      startIndex--;
    }
  }
  
  public AcAlgo(String code) {
    super(code, new String[] { "SMA", 
      "AO" });
  }
  
  public final int getRequiredPoints(int fastPeriod, int slowPeriod) {
    return Math.max(fastPeriod, slowPeriod);
  }
  
  public int getSourceMinimumPoints(int fastPeriod, int slowPeriod) {
    return getRequiredPoints(fastPeriod, slowPeriod) + fastPeriod - 1;
  }
}
