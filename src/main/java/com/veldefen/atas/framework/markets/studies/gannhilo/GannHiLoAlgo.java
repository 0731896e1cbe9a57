/*
 * Computes the GANNHILO line. For each index it outputs either the period SMA of the highs or the
 * period SMA of the lows, both taken at index + 1, and chooses between them by where the close at
 * index lies. The five-argument compute clears the output and then calls the per-index compute
 * with append set, from the largest valid index down to 0.
 */
package com.veldefen.atas.framework.markets.studies.gannhilo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class GannHiLoAlgo extends StudyAlgorithm {

	public GannHiLoAlgo(String code) {
		super(code, new String[] { "SMA" });
	}
	
	public final int getRequiredPoints(int period) {
		return 2 + period;
	}

	public final int getSourceMinimumPoints(int period) {
		return 2 + period;
	}

	public final void compute(DoubleSeries highs,
			DoubleSeries lows, DoubleSeries closes, int period,
			Duplicable output) {
		output.clear();
		
		// Example: three series of length 15 and period 10 give cur = 15 - 12 = 3, so indices 3,
		// 2, 1 and 0 are appended in that order.
		int cur = Math.min(Math.min(closes.length(), highs.length()), lows.length()) - getRequiredPoints(period);
		if (cur < 0)
			return;
		
		while (cur >= 0) {
			compute(highs, lows, closes, period, output, cur--, true);
		}
	}

	public final void compute(DoubleSeries highs,
			DoubleSeries lows, DoubleSeries closes, int period,
			Duplicable output, int index, boolean append) {
		// Each value needs 2 + period points from index on, because the deepest SMA starts at
		// index + 2.
		if (index + getRequiredPoints(period) > Math.min(Math.min(closes.length(), highs.length()), lows.length())) {
			return;
		}
		
		double close = closes.valueAt(index);
		double xsma1 = StudyAlgorithm.SMA.compute(highs, period, index + 1);
		double x2 = StudyAlgorithm.SMA.compute(highs, period, index + 2);
		double xsma2 = StudyAlgorithm.SMA.compute(lows, period, index + 1);
		
		// true: output the SMA of the highs, false: output the SMA of the lows
		boolean set = true;
		
		if (close > xsma1) {
			set = false;
		} else {
			if (close < xsma2) {
				set = true;
			} else {
				// Between the two averages the previous choice is kept. The prior output is
				// compared exactly with the highs SMA at index + 2, which is the highs value the
				// previous index would have produced. Append mode reads value(); otherwise
				// valueAt(1) is read.
				if (append)
					set = !(output.value() != x2);
				else
					set = !(output.valueAt(1) != x2);
			}
		}
		
		if (set) {
			if (append) {
				output.append(xsma1);
			} else {
				output.add(xsma1);
			}
		} else {
			if (append) {
				output.append(xsma2);
			} else {
				output.add(xsma2);
			}
		}
	}

}
