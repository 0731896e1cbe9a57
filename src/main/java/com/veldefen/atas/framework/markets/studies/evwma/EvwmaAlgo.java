/*
 * Computes a volume-weighted moving average of closes. Each new value blends the previous average
 * with the current close, weighted by the current volume against the summed volume of period
 * points. The four-argument compute clears the output and steps index from the oldest computable
 * point down to 0. Each step reads the value appended just before as its previous average.
 */
package com.veldefen.atas.framework.markets.studies.evwma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EvwmaAlgo extends StudyAlgorithm {
	
	public EvwmaAlgo(final String code) {
		super(code);
	}

	public final void compute(final DoubleSeries closes, final DoubleSeries volumes, final int period, final Duplicable main, final int index, final boolean advisory) {
		// Stops when fewer than period points of either series exist from index onward.
		if(index + getRequiredPoints(period) > Math.min(closes.length(), volumes.length())) {
			return;
		}
		
		double vSum = 0.0;
		
		for (int i = 0; i < period; ++i) {
			vSum += volumes.valueAt(index + i);
		}
		
		double evmaL1 = advisory ? main.value() : main.valueAt(1);
		
		// no previous average yet: start from the close at index
		if (Double.isNaN(evmaL1)) {
			evmaL1 = closes.valueAt(index);
		}
		
		double evmaL = evmaL1;
		if(volumes.valueAt(index) != 0) {
			// E.g. volumes 10, 20, 30 give vSum 60; with previous 50 and close 56 the result is
			// (50*50 + 10*56)/60 = 51. A zero volume at index keeps the previous average.
			evmaL = ( (vSum - volumes.valueAt(index)) * evmaL1 + (volumes.valueAt(index) * closes.valueAt(index)) ) / vSum;
		}
		
		if (advisory) {
			main.append(evmaL);
		} else {
			main.add(evmaL);
		}
	}
	
	public final void compute(final DoubleSeries closes, final DoubleSeries volumes, final int period, final Duplicable main) {
		main.clear();

		int currentIndex = Math.min(closes.length(), volumes.length()) - getRequiredPoints(period);

		if (currentIndex < 0) {
			return;
		}

		for (; currentIndex >= 0; --currentIndex) {
			compute(closes, volumes, period, main, currentIndex, true);
		}
	}

	public final int getRequiredPoints(final int period) {
		return period;
	}

	public int getSourceMinimumPoints(final int period) {
		return period;
	}
}
