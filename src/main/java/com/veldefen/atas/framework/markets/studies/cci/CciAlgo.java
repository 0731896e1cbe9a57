/*
 * Computes cci for one bar from the HLC3 values of the period bars starting at that index, then
 * stores the results in the output series. The batch overload clears the output and walks from the
 * oldest usable index down to 0, the newest bar; the incremental overload handles one index and
 * skips it when there is too little data.
 */
package com.veldefen.atas.framework.markets.studies.cci;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

@SuppressWarnings({ "boxing" })
public class CciAlgo extends StudyAlgorithm {

	///////////////////////////////////////////////////////////////////////////////
	//CONSTANTS
	//
	// Buffer indexes
	public static final short CCI_MAIN	= 0;
	///////////////////////////////////////////////////////////////////////////////

	public final double compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final int index) {
		// Reused: first it sums HLC3 values for the mean, then it sums absolute deviations from
		// that mean.
		double sma = 0;
		final double cci;
		final double avg;
		final double avgEquivalent;
		final double equivalent;
		final double price = HLC3.compute(sourceHighs, sourceLows, sourceCloses, index);

		for (int ii = 0; ii < period; ii++) {
			sma += HLC3.compute(sourceHighs, sourceLows, sourceCloses, index + ii);
		}

		// Example with period 3 and HLC3 values 12, 10, 8: avg is 10 and the deviations 2, 0, 2
		// average to 1.333.
		avg = sma / period;
		sma = 0;
		for(int ii = 0; ii < period; ++ii) {
			sma += Math.abs(avg - HLC3.compute(sourceHighs, sourceLows, sourceCloses, index + ii));
		}

		avgEquivalent = sma / period;
		equivalent = 0.015 * avgEquivalent;
		// Continuing the example: equivalent is 0.02, so cci is (12 - 10) / 0.02 = 100; equal HLC3
		// values make the deviation 0, and the result is 0 instead of a division by zero.
		cci = avgEquivalent != 0.0 ? (price - avg) / equivalent : 0;

		return cci;
	}

	public final void compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final Duplicable cci, final int index, final boolean newBar) {

		// Uses the shortest of the three series so that index + period - 1 stays within all of
		// them.
		if (((index + getSourceMinimumPoints(period)) > Math.min(Math.min(sourceCloses.length(), sourceHighs.length()), sourceLows.length()))) {
			return;
		}

		final double cciValue;

		cciValue = compute(sourceCloses, sourceHighs, sourceLows, period, index);

		if (newBar) {
			cci.append(cciValue);
		}
		else {
			cci.add(cciValue);
		}
	}

	public final void compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final Duplicable cci) {

		cci.clear();

		// With a shortest length of 25 and period 20, indexes 5 down to 0 give six values.
		for (int index = Math.min(Math.min(sourceCloses.length(), sourceHighs.length()), sourceLows.length()) - getRequiredPoints(period); index >= 0; index--) {
			compute(sourceCloses, sourceHighs, sourceLows, period, cci, index, true);
		}
	}

	public static final int estimate(final int barCount, final int index, final int maWidth, final int seriesWidth, final short seriesIndex) {
		// Only CCI_MAIN gets a width; every other series index gets 0 and the other arguments are
		// ignored.
		if (seriesIndex == CCI_MAIN) {
			return seriesWidth;
		}
		return 0;
	}

	public final int getRequiredPoints(final int period) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period;
	}

	public CciAlgo(final String code) {
		super(code, new String[] { "HLC3" });
	}
}
