/*
 * Fits a least-squares line to a window of period values and returns its intercept at x=0. It does
 * this for one window at a given shift, or for every window from the highest fitting shift down to
 * 0, storing each result in a series.
 */
package com.veldefen.atas.framework.markets.studies.lrit;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class LritAlgo extends StudyAlgorithm {

	public LritAlgo(final String name) {
		super(name);
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		return period;
	}

	private final double compute(DoubleSeries series, int period, int shift) {

		double value = 0;
		double sumx = (period + 1) * period / 2;
		double sumxx = (double) ((period + 1) * period * (2 * period + 1)) / 6;
		double sumxy = 0.0f;
		double sumy = 0.0f;
		double b;

		for (int i = 0; i < period; i++) {
			// x=1 is index shift+period-1, and x=period is index shift.
			double a = series.valueAt(shift + (period - 1 - i));

			sumy += a;
			sumxy += (i + 1) * a;
		}

		b = (double) period * sumxy - sumx * sumy;  
		// b is the slope; e.g. period 3 with values 5,7,9 gives sumx 6, sumxx 14, sumy 21, sumxy
		// 46, b = 12/6 = 2.
		b /= (double) period * sumxx - sumx * sumx;

		value = sumy - b * sumx;
		value /= period;

		return value;
	}

	public final void compute(DoubleSeries series, int period, Duplicable result, int shift, boolean addTo) {
		if ((getRequiredPoints(period) + shift) > series.length()) {
			//not enough points / not ready
			return;
		}

		double resultValue = compute(series, period, shift);

		if (addTo) {
			result.append(resultValue);
		} else {
			result.add(resultValue);
		}
	}
	
	public final void compute(DoubleSeries source, int period, Duplicable result) {
		result.clear();
		
		// E.g. length 12 and period 10 give start 2, so three values are appended for shifts 2, 1
		// and 0.
		int start = source.length() - period;

		if (start < 0) {
			//not enough points / not ready
			return;
		}
		
		for (int j = start; j >= 0; j--) {
			compute(source, period, result, j, true);
		}
	}
}
