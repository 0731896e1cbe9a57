/*
 * Computes one GAPO value per index. The value is the natural log of computeMax over the highs
 * minus computeMin over the lows, both over the period window at that index, divided by
 * ln(period). The four-argument compute clears the output and appends from the largest valid index
 * down to 0.
 */
package com.veldefen.atas.framework.markets.studies.gapo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class GapoAlgo extends StudyAlgorithm {

	public GapoAlgo(String code) {
		super(code);
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		return period;
	}

	public final void compute(DoubleSeries highs,
			DoubleSeries lows, int period, Duplicable output) {
		output.clear();
		
		// Example: lengths 120 and 115 with period 100 give cur = 15, so 16 values are appended.
		int cur = Math.min(highs.length(), lows.length()) - getRequiredPoints(period);
		if (cur < 0)
			return;
		
		while (cur >= 0) {
			compute(highs, lows, period, output, cur--, true);
		}
	}

	public final void compute(DoubleSeries highs,
			DoubleSeries lows, int period, Duplicable output, int index,
			boolean append) {
		if (index + getRequiredPoints(period) > Math.min(highs.length(), lows.length())) {
			return;
		}
		
		// Example: a spread of 100 with period 10 gives ln 100 / ln 10 = 2. A zero spread makes
		// Math.log return negative infinity.
		double val = Math.log(computeMax(highs, period, index) - computeMin(lows, period, index)) / Math.log(period);
		if (append)
			output.append(val);
		else
			output.add(val);			
	
	}

}
