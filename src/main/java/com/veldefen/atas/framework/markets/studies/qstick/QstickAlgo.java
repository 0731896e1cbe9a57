/*
 * Computes Qstick, the mean of close minus open over a window of period points starting at an
 * index. The full rebuild clears the output and appends one window per index. The incremental
 * method writes only the window at fromIndex.
 */
package com.veldefen.atas.framework.markets.studies.qstick;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class QstickAlgo extends StudyAlgorithm {

	/**
	 * Example with period 3 and close-minus-open values 1, -2 and 4: the sum is 3 and the result
	 * is 1. Too few points yields NaN.
	 */
	private final double compute(final DoubleSeries opens, final DoubleSeries closes, final int period, final int fromIndex) {
		if (Math.min(opens.length(), closes.length()) < period + fromIndex) {
			return Double.NaN;
		}
		double sum = 0d;
		for (int index=0;index<period;index++) {
			sum += closes.valueAt(fromIndex+index) - opens.valueAt(fromIndex+index);
		}
		return sum / period;
	}
	
	public final void compute(final DoubleSeries opens, final DoubleSeries closes, final int period, final Duplicable output, final int fromIndex, final boolean last) {
		if (getRequiredPoints(period) +fromIndex > Math.min(opens.length(), closes.length())) {
			return;
		}
		if (last) {
			output.append(compute(opens, closes, period, fromIndex));
		} else {
			output.add(compute(opens, closes, period, fromIndex));
		}
	}
	
	public final void compute(final DoubleSeries opens, final DoubleSeries closes, final int period, final Duplicable output) {
		output.clear();
		// With 10 points and period 8 this starts at 2 and appends the windows at 2, 1 and 0.
		int fromIndex = Math.min(opens.length(), closes.length()) - getRequiredPoints(period);
		if (fromIndex < 0) {
			return;
		}
		while (fromIndex >= 0) {
			output.append(compute(opens, closes, period, fromIndex--));
		}
	}
	
	public QstickAlgo(String shortCode) {
		super(shortCode);
	}
	
	public final int getRequiredPoints(int period) {
		return period;
	}
	
	public final int getSourceMinimumPoints(int period) {
		return period;
	}
}
