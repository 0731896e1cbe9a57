/*
 * Computes the detrended price oscillator: each output value is a close minus the period-bar
 * simple moving average taken period/2 + 1 bars further along the series. The full overload clears
 * the output and walks start indexes down to 0. The single-index overload does one step and is
 * also called directly for incremental updates.
 */
package com.veldefen.atas.framework.markets.studies.dpo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class DpoAlgo extends StudyAlgorithm {

	// Value at startIndex minus the simple moving average taken shift bars further back.
	private final double compute(final DoubleSeries closes,
			final int period, final int shift, final int startIndex) {

		return (closes.valueAt(startIndex) - SMA.compute(closes, period,
				startIndex + shift));
	}

	public final void compute(final DoubleSeries closes, final int period,
			final Duplicable outDpo, final int startIndex,
			final boolean isDataRebuilt) {

		// Returns without output when the series is too short. For example, period 10 needs 1 + 5
		// + 10 = 16 points, so startIndex 5 needs at least 21 closes.
		if ((this.getRequiredPoints(period) + startIndex) > closes.length()) {
			return;
		}

		final double v = this.compute(closes, period, (period / 2) + 1,
				startIndex);

		if (isDataRebuilt) {
			outDpo.append(v);
		} else {
			outDpo.add(v);
		}
	}

	public final void compute(final DoubleSeries closes, final int period,
			final Duplicable outDpo) {

		outDpo.clear();

		int startIndex = closes.length() - this.getRequiredPoints(period);

		if (startIndex < 0) {
			return;
		}

		// With 20 closes and period 10, the loop starts at 20 - 16 = 4 and appends five values,
		// for indexes 4 down to 0.
		for (; startIndex >= 0; startIndex--) {
			this.compute(closes, period, outDpo, startIndex, true);
		}
	}

	public DpoAlgo(final String shortName) {
		super(shortName);
	}

	public final int getRequiredPoints(final int period) {

		return this.getSourceMinimumPoints(period);
	}

	public final int getSourceMinimumPoints(final int period) {

		return 1 + (period / 2) + period;
	}
}
