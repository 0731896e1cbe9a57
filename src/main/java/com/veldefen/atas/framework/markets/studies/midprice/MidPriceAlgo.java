/*
 * Computes the mid-price. At each position it averages computeMax over the highs and computeMin
 * over the lows, each called with period + 1 points starting at that position. Positions whose
 * window runs past the shorter of the two series are skipped, as are NaN results, and the target
 * is left untouched in both cases.
 */
package com.veldefen.atas.framework.markets.studies.midprice;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MidPriceAlgo extends StudyAlgorithm {
	   
	public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, int period, Duplicable target, int currentIndex, boolean create) {
        if (getRequiredPoints(period) + currentIndex > Math.min(sourceHighs.length(), sourceLows.length())) return;
        final double currentPrice = (computeMax(sourceHighs, period + 1, currentIndex) + computeMin(sourceLows, period + 1, currentIndex)) / 2;
        if (Double.isNaN(currentPrice)) return;
        if (create) target.append(currentPrice);
        else target.add(currentPrice);
    }
    
	public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, int period, Duplicable target) {
    	target.clear();
    	// Example with lengths 10 and 12 and period 3: end = 10 - 3 = 7, and the guard rejects 4 +
    	// 7 > 10, so output starts at position 6 and ends with position 0.
    	final int end = Math.min(sourceHighs.length(), sourceLows.length()) - period;
    	for (int i = end;i >= 0;i--) {
    		compute(sourceHighs, sourceLows, period, target, i, true);
    	}
    }

	public MidPriceAlgo(String name) {
		super(name);
	}

	public final int getRequiredPoints(int period) {
		return period  + 1;
	}

	public final int getSourceMinimumPoints(int period) {
		return period + 1;
	}
}
