/*
 * Computes the median price as the midpoint of high and low, either for one point added to an
 * output series or for every point in a full rebuild.
 */
package com.veldefen.atas.framework.markets.studies.mpr;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MprAlgo extends StudyAlgorithm {
  
	// median price: midpoint of high and low at the given point
	public final double compute(final DoubleSeries highs, final DoubleSeries lows, final int iPoint) {
        return (highs.valueAt(iPoint) + lows.valueAt(iPoint)) / 2.0;
    }
  
	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final Duplicable output, final int startingIdx, final boolean silent) {
        // Both series must reach startingIdx. For example, startingIdx 0 with an empty lows series
        // gives 1 > 0, so nothing is written.
        if(this.getRequiredPoints() + startingIdx > Math.min(highs.length(), lows.length())) {
            return;
        }
        final double value = this.compute(highs, lows, startingIdx);
        if(silent) {
            output.append(value);
        } else {
            output.add(value);
        }
    }
  
	public final void compute(final DoubleSeries highs, DoubleSeries lows, final Duplicable output) {
        output.clear();
        final int lastPossibleIndex = Math.min(highs.length(), lows.length()) - this.getRequiredPoints();
        if(lastPossibleIndex < 0) {
            return;
        }
        // Example: a highs length of 5 and a lows length of 4 give lastPossibleIndex 3, so values
        // for 3, 2, 1 and 0 are appended in that order.
        for(int i = lastPossibleIndex; i >= 0; --i) {
            this.compute(highs, lows, output, i, true);
        }
    }
  
    public MprAlgo(String name) {
        super(name);
    }
  
	public final int getRequiredPoints() {
        return 1;
    }
    
	public final int getSourceMinimumPoints() {
		return 1;
	}
}
