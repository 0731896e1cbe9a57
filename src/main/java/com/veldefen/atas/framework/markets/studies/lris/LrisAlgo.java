/*
 * Computes the least-squares slope of a series over a window of period values. It either does this
 * for one window at a given shift or for every window from the highest fitting shift down to 0,
 * and writes each value into a result series.
 */
package com.veldefen.atas.framework.markets.studies.lris;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class LrisAlgo extends StudyAlgorithm {

	public LrisAlgo(final String name) {
		super(name);
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		return period;
	}

	private final double compute(DoubleSeries series, int period, int shift) {

		// x runs 1..period, so the x sums have closed forms; e.g. period 3 with values 1,2,3 at
		// x=1,2,3 gives sumx 6, sumxx 14, sumy 6, sumxy 14, divisor 6, divarg 6, slope 1.
		double sumx = (period + 1) * period / 2;
		double sumxx = (double) ((period + 1) * period * (2 * period + 1)) / 6;
		double sumxy = 0.0f;
		double sumy = 0.0f;
		double bad = (double) period;

		for (int i = 0; i < period; i++) {
			// x=1 reads index shift+period-1, and x=period reads index shift.
			double a = series.valueAt(shift + (period - 1 - i));
			sumy += a;
			sumxy = sumxy + (i + 1) * a;
		}

		double divisor = bad * sumxx - sumx * sumx;
		double divarg = bad * sumxy - sumx * sumy;
		// With period 1 the divisor is 1*1-1*1 = 0, so the result is 0.0 instead of a division.
		double res = divisor == 0 ? 0.0 : divarg / divisor;

		return res;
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
		
		// E.g. length 20, period 14: start is 6, and shifts 6 down to 0 append seven values.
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
