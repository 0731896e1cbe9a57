/*
 * Computes an adaptive moving average over a closes series in which a larger index is an earlier
 * point. Each point moves the previous average toward the current close by a weight set by how
 * directly prices travelled over the last per steps. The full-series overload clears the output
 * and walks from the oldest index down to 0, appending each result, so every step reads the value
 * the step before wrote. The single-index overload writes one value by append or add.
 */
package com.veldefen.atas.framework.markets.studies.kama;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class KamaAlgo extends StudyAlgorithm
{
	//
	// Part 1 - Required points definitions
	//

	public final int getRequiredPoints(final int fast, final int slow, final int per)
	{
		// A point at index reads closes up to index + per, which is per + 1 values; per 10 at
		// index 0 needs 11 closes.
		return per + 1;
	}

	public final int getSourceMinimumPoints(final int fast, final int slow, final int per)
	{
		return per + 1;
	}


	//
	// Part 2 - Compute definitions
	//

	private final double compute(final DoubleSeries closes, final int fast, final int slow, final int per, final double prevKama, final int index)
	{
		// With no previous average, the current close seeds the series.
		if (Double.isNaN(prevKama))
		{
			return closes.valueAt(index);
		}
		else
		{
			final double fastSC  = 2.0 / (fast + 1);
			final double slowSC  = 2.0 / (slow + 1);
			// Example with per 3 and closes 10, 11, 12, 13 from index onward: the change is 3 and
			// the volatility is 1 + 1 + 1 = 3, so the ratio is 1.
			final double change  = Math.abs(closes.valueAt(index) - closes.valueAt(index + per));

			double volatility = 0.0;
			for (int i = 0; i < per; ++i)
			{
				final int dex = index + i;
				volatility += Math.abs(closes.valueAt(dex) - closes.valueAt(dex + 1));
			}

			// Flat closes give zero volatility, so the ratio is forced to 1.0 to avoid dividing by
			// zero. change is absolute, so the ratio is never negative.
			final double efficiencyRatio = (volatility == 0.0) ? 1.0 : change / volatility;
			// With fast 2 and slow 30 the constants are 0.6667 and 0.0645. A ratio of 1 squares to
			// a weight of 0.444, and a ratio of 0 squares to 0.0042.
			final double SSC             = (efficiencyRatio * (fastSC - slowSC)) + slowSC;

			return prevKama + (Math.pow(SSC, 2.0) * (closes.valueAt(index) - prevKama));
		}
	}

	public final void compute(final DoubleSeries closes, final int fast, final int slow, final int per, final Duplicable kama, final int index, final boolean mergeOrFillPast)
	{
		// Ensures that index + per is a valid position for the reads below; past that point
		// nothing is written.
		if ((index + getRequiredPoints(fast, slow, per)) > closes.length())
		{
			return;
		}

		final double prevKama = (Double.isNaN(Double.NaN)) ? ((mergeOrFillPast) ? kama.value() : kama.valueAt(1)) : Double.NaN;
		final double result   = compute(closes, fast, slow, per, prevKama, index);

		// A NaN result, such as one from a NaN close, leaves the output untouched.
		if (Double.isNaN(result))
		{
			return;
		}

		if (mergeOrFillPast)
		{
			kama.append(result);
		}
		else
		{
			kama.add(result);
		}
	}

	public final void compute(final DoubleSeries closes, final int fast, final int slow, final int per, final Duplicable kama)
	{
		kama.clear();

		// An empty closes series leaves kama cleared and empty.
		int i = closes.length() - 1;
		if (i < 0)
		{
			return;
		}

		while (i >= 0)
		{
			compute(closes, fast, slow, per, kama, i--, true);
		}
	}


	//
	// Part 3 - Constructor definitions
	//

	public KamaAlgo(final String code)
	{
		super(code);
	}
}
