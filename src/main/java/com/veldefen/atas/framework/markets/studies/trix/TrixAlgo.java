/*
 * Implements the TRIX calculation using the EMA and PCT_CHANGE algorithms, whose codes are passed
 * to the base class. The nine-argument compute advances one step at a given source offset and
 * passes intermediate EMAs through series owned by the caller. The seven-argument compute clears
 * those series and replays that step over every usable offset.
 */
package com.veldefen.atas.framework.markets.studies.trix;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class TrixAlgo extends StudyAlgorithm {

	public TrixAlgo(final String code) {
		super(code, new String[] { "PCT_CHANGE", "EMA" });
	}

	// triple EMA of the source, then one-bar percent change of the result
	public final void compute(final DoubleSeries src, // source data
			final int period, final double smoothFactor,// parameters
			final Duplicable tempMae1, final Duplicable tempMae2,
			final Duplicable tempMae3, final Duplicable out,
			final int srcOffset, // offset applied to source data
			final boolean updateNeeded)
	{

		// Stops when fewer than period source points remain from srcOffset onward.
		if (srcOffset + this.getRequiredPoints(period) > src.length()) {
			return;
		}

		EMA.compute(src, period, smoothFactor, tempMae1, srcOffset, updateNeeded);

		// Each later stage waits until the stage feeding it holds at least period values, and the
		// percent change needs at least one value of the third EMA.
		if (tempMae1.length() < period) {

			return;

		}

		EMA.compute(tempMae1, period, smoothFactor, tempMae2, 0, updateNeeded);

		if (tempMae2.length() < period) {

			return;

		}

		EMA.compute(tempMae2, period, smoothFactor, tempMae3, 0, updateNeeded);

		if (tempMae3.length() < 1) {

			return;

		}

		PCT_CHANGE.compute(tempMae3, 1, out, 0, updateNeeded);

	}

	public final void compute(final DoubleSeries src, // source data
			final int period, final double smoothFactor,// parameters
			final Duplicable tempMae1, final Duplicable tempMae2,
			final Duplicable tempMae3, final Duplicable out)

	{

		tempMae1.clear();

		tempMae2.clear();

		tempMae3.clear();

		out.clear();

		// Example: 20 closes and period 15 give lastIndex 5, so the loop runs offsets 5 down to 0,
		// making six calls. With fewer than 15 closes, lastIndex is negative and all four series
		// stay empty.
		int lastIndex = src.length()
				- this.getRequiredPoints(period);

		if (lastIndex < 0) {

			return;

		}

		for (int i = lastIndex; i >= 0; i--) {

			this.compute(src, period, smoothFactor, tempMae1, tempMae2,
					tempMae3, out, i, true);

		}

	}

	public final int getRequiredPoints(final int period) {
		return period;
	}

	/**
	 * Example: period 15 needs 3 * 15 - 1 = 44 source points.
	 */
	public final int getSourceMinimumPoints(final int period) {
		return (period * 3) - 1;
	}

}
