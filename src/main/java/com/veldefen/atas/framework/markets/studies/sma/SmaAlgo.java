/*
 * Computes simple moving averages over a DoubleSeries in three ways: as one value, as the value
 * for one start index written into an output series, or as a full rebuild of that series. Each
 * average is the plain mean of period consecutive values beginning at the start index.
 */
package com.veldefen.atas.framework.markets.studies.sma;

import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class SmaAlgo extends MvgAlgo {
	public SmaAlgo(String studyCode) {
		super(studyCode);
	}

	/**
	 * Sums closes from startIndex to startIndex + period - 1 and divides by period, without a
	 * bounds check; for period 3 over 4, 5 and 6 the result is 5.0.
	 */
	private final double _compute(DoubleSeries closes, int period, int startIndex) {
		final int endIndex = startIndex + period;

		double result = 0.0;

		for (int i = startIndex; i < endIndex; i++) {
			result += closes.valueAt(i);
		}

		return result / period;
	}

	public final double compute(DoubleSeries closes, int period, int startIndex) {
		// Too few values from startIndex onward gives NaN instead of reading past the end.
		if ((startIndex + getRequiredPoints(period)) > closes.length()) {
			return Double.NaN;
		}

		return _compute(closes, period, startIndex);
	}

	@Override
	public final void compute(DoubleSeries closes, int period, Duplicable main, int startIndex, boolean appending) {
		if ((startIndex + getRequiredPoints(period)) > closes.length()) {
			return;
		}

		if (appending) {
			main.append(_compute(closes, period, startIndex));
		} else {
			main.add(_compute(closes, period, startIndex));
		}
	}

	@Override
	public final void compute(DoubleSeries closes, int period, Duplicable main) {
		main.clear();

		// With 12 closes and period 10 the first start index is 2, so the loop appends three
		// averages, for start indexes 2, 1 and 0 in that order. Fewer closes than period leaves
		// the series cleared and empty.
		int startIndex = closes.length() - getRequiredPoints(period);

		if (startIndex < 0) {
			return;
		}

		for (int i = startIndex; i >= 0; i--) {
			main.append(_compute(closes, period, i));
		}
	}

	@Override
	public int getRequiredPoints(int period) {
		return period;
	}

	@Override
	public final int getSourceMinimumPoints(int period) {
		return period;
	}
}
