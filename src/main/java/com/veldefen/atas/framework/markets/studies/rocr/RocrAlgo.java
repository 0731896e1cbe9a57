/*
 * Computes rate of change as a plain ratio, the newest close over the close period bars earlier,
 * where shift 0 is the newest point. The three-argument compute clears main and rebuilds it from
 * oldest to newest shift, and the five-argument compute adds the value for a single shift.
 */
package com.veldefen.atas.framework.markets.studies.rocr;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class RocrAlgo extends StudyAlgorithm {

	public RocrAlgo(final String algoCode) {
		super(algoCode);
	}

	public final int getRequiredPoints(final int period) {
		return period + 1;
	}

	public final int getSourceMinimumPoints(final int period) {
		return this.getRequiredPoints(period);
	}

	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable main) {
		main.clear();

		int currentIndex = sourceCloses.length() - this.getRequiredPoints(period); // Oldest shift that still has a full period of source points
		// Example: 15 closes with period 10 give a start of 4, so shifts 4, 3, 2, 1 and 0 are
		// appended in that order; fewer than 11 closes leave main empty.
		if (currentIndex < 0) return;

		while (currentIndex >= 0) {
			this.compute(sourceCloses, period, main, currentIndex--, true);
		}
	}

	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable main, final int shift, final boolean append) {
		if (this.getRequiredPoints(period) + shift > sourceCloses.length()) {
			return;
		}

		final double mainValue = this.compute(sourceCloses, period, shift);
		// A dropped NaN leaves main shorter than the number of shifts computed.
		if (Double.isNaN(mainValue)) {
			return;
		}

		if (append) {
			main.append(mainValue);
		} else {
			main.add(mainValue);
		}
	}

	private final double compute(final DoubleSeries sourceCloses, final int period, final int shift) {
		// Example: 110 over 100 ten bars back gives 1.1. Two zero closes give NaN, which the
		// caller skips, while a nonzero close over zero gives an infinity, which the caller keeps.
		return sourceCloses.valueAt(shift) / sourceCloses.valueAt(shift + period);
	}

}
