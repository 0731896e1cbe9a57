/*
 * Computes the mid-point of a price series. At position pos the result is the mean of the lowest
 * and highest values over the period + 1 points from pos to pos + period. The full overload clears
 * the target and appends one value for each position that fits, from the highest index down to 0.
 * The positional overload skips any position whose window would run past the end of the series.
 */
package com.veldefen.atas.framework.markets.studies.midpoint;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MidPointAlgo extends StudyAlgorithm {
	/**
	 * Middle of the lowest and highest value over period + 1 points starting at pos.
	 */
	public final double compute(DoubleSeries sourcePrices, int period, int pos) {
        // Example with period 2 and pos 0, where the values at 2, 1 and 0 are 5, 9 and 7: min and
        // max start at 5, then 9 raises max and 7 changes neither, giving (5 + 9) / 2 = 7.
        double currentMin = sourcePrices.valueAt(+ pos + period);
        double currentMax = currentMin;

        double cVal;
        for (int j = period - 1; j >= 0; j--) {
            cVal = sourcePrices.valueAt(j + pos);

            if (cVal < currentMin) {
                currentMin = cVal;
            } else if (cVal > currentMax) {
                currentMax = cVal;
            }
        }
        return ((currentMin + currentMax) / 2);
    }

	public final void compute(DoubleSeries sourcePrices, int period, Duplicable target, int pos, boolean create) {
        // With length 10 and period 2, the largest accepted pos is 7 (3 + 7 = 10); a larger pos
        // returns without touching the target.
        if (getRequiredPoints(period) + pos > sourcePrices.length()) return;
        final double currentPrice = compute(sourcePrices, period, pos);
        if (create) target.append(currentPrice);
        else target.add(currentPrice);
    }
    
	public final void compute(DoubleSeries sourcePrices, int period, Duplicable target) {
    	target.clear();
    	// Starting at length means the guard first rejects the top positions; the value for
    	// position 0 is appended last.
    	for (int i = sourcePrices.length();i >= 0;i--) {
    		compute(sourcePrices,period,target,i,true);
    	}
    }

	public MidPointAlgo(String name) {
		super(name);
	}

	public final int getRequiredPoints(int period) {
		return period  + 1;
	}

	public final int getSourceMinimumPoints(int period) {
		return period + 1;
	}
}
