/*
 * Computes two root-mean-square percentage spreads of a close series over a fixed window, one
 * measured against the window maximum and one against the window minimum. The four-argument
 * compute clears both outputs and walks the offset from closes.length() - period down to 0. It
 * calls the six-argument compute at each offset, which evaluates the window starting there and
 * appends or adds the resulting pair.
 */
package com.veldefen.atas.framework.markets.studies.ui;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

/**
 * Ulcer index study algorithm implementation
 */
public class UiAlgo extends StudyAlgorithm {

	/*
	 * root mean square of the percentage distance of each value from the
	 * period minimum
	 */
	private final double computeUIMinus(DoubleSeries series, int period, int position) {
		final double min = computeMin(series, period, position);
		double sum = 0;
		for (int i = 0; i < period; i++) {
			// Each term is the distance from the window minimum as a percentage of it, squared;
			// min 50 and value 55 give (5*100/50)^2 = 100.
			sum = sum + Math.pow(((series.valueAt(position + i) - min) * 100) / min, 2);
		}
		return Math.sqrt(sum / period);
	}

	/*
	 * root mean square of the percentage distance of each value from the
	 * period maximum
	 */
	private final double computeUIPlus(DoubleSeries series, int period, int position) {
		final double max = computeMax(series, period, position);
		double sum = 0;
		for (int i = 0; i < period; i++) {
			// For max 110 and value 99 the term is (-11*100/110)^2 = 100; the square drops the
			// sign, so every term is non-negative.
			sum = sum + Math.pow(((series.valueAt(position + i) - max) * 100) / max, 2);
		}
		return Math.sqrt(sum / period);
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		return period;
	}

	public UiAlgo(String name) {
		super(name);
	}

	public final void compute(DoubleSeries closes, int period, Duplicable plus, Duplicable minus, int offset, boolean forward) {
		// The window reads indices offset to offset+period-1, so period+offset points are needed;
		// shorter input leaves both outputs untouched.
		if (closes.length() < (getRequiredPoints(period) + offset)) {
			return;
		}

		final double plusValue = computeUIPlus(closes, period, offset);
		final double minusValue = computeUIMinus(closes, period, offset);

		// A NaN in either value skips both outputs, which keeps plus and minus the same length.
		if (Double.isNaN(plusValue) || Double.isNaN(minusValue)) {
			return;
		}

		if (forward) {
			plus.append(plusValue);
			minus.append(minusValue);
		} else {
			plus.add(plusValue);
			minus.add(minusValue);
		}
	}

	public final void compute(DoubleSeries closes, int period, Duplicable plus, Duplicable minus) {
		plus.clear();
		minus.clear();

		// With 25 closes and period 10 the loop runs offsets 15 down to 0 and produces 16 pairs;
		// fewer closes than period leave both series cleared and empty.
		int offset = closes.length() - getRequiredPoints(period);
		if (offset < 0)
			return;

		while (offset >= 0) {
			compute(closes, period, plus, minus, offset, true);
			offset--;
		}
	}

}
