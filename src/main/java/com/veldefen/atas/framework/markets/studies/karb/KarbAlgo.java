/*
 * Computes a percent ratio between a short and a long exponential average of closes, a smoothed
 * copy of that ratio, and bands at plus and minus multiW times the smoothed value. The per-index
 * compute reads its previous averages from three working series, writes the updated state back and
 * then writes high, low and oscillator. The full-series compute clears all six series and runs the
 * per-index step from the oldest index down to 0 with appending, so each step reads the state the
 * previous step left.
 */
package com.veldefen.atas.framework.markets.studies.karb;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class KarbAlgo extends StudyAlgorithm
{
	//
	// Part 1 - Required points definitions
	//

	public final int getRequiredPoints(final int longLeg, final int shortLeg, final int multiW, final int multiLeg)
	{
		// Any index with a close at or after it can be computed, so the guard below rejects only
		// indexes past the end.
		return 1;
	}

	public final int getSourceMinimumPoints(final int longLeg, final int shortLeg, final int multiW, final int multiLeg)
	{
		return 1;
	}


	//
	// Part 2 - Compute definitions
	//

	public void compute(final DoubleSeries closes, final int longLeg, final int shortLeg, final int multiW, final int multiLeg,
	                    final Duplicable tempSyncShort, final Duplicable tempSyncLong, final Duplicable tempSyncMulti,
	                    final Duplicable high, final Duplicable low, final Duplicable oscillator, final int index, final boolean fillPast)
	{
		if ((index + getRequiredPoints(longLeg, shortLeg, multiW, multiLeg)) > closes.length())
		{
			return;
		}

		// shortLeg 1 gives ALPHA1 = 1.0, which makes the short average equal the current close.
		final double ALPHA1           = 2.0 / (shortLeg + 1);
		final double ALPHA2           = 2.0 / (multiLeg + 1);
		double       shortSMA         = closes.valueAt(index);
		double       longSMA          = closes.valueAt(index);
		double       oscillatorSMOOTH = 0.0;

		// State is seeded when the long series is empty in fill mode, or holds one value in add
		// mode. The seed sets both averages to the close and the smoothed value to 0.
		if (tempSyncLong.length() == ((fillPast) ? 0 : 1))
		{
			// A NaN close during seeding writes nothing, so in fill mode the next point tries to
			// seed again.
			if (Double.isNaN(longSMA) || Double.isNaN(shortSMA))
			{
				return;
			}

			if (fillPast)
			{
				tempSyncLong.append(longSMA);
				tempSyncShort.append(shortSMA);
				tempSyncMulti.append(oscillatorSMOOTH);
			}
			else
			{
				tempSyncLong.add(longSMA);
				tempSyncShort.add(shortSMA);
				tempSyncMulti.add(oscillatorSMOOTH);
			}
		}
		else
		{
			final double prevShortSMA;
			final double prevLongSMA;
			final double prevMultiSMOOTH;
			if (fillPast)
			{
				prevShortSMA   = tempSyncShort.value();
				prevLongSMA    = tempSyncLong.value();
				prevMultiSMOOTH = tempSyncMulti.value();
			}
			else
			{
				prevShortSMA   = tempSyncShort.valueAt(1);
				prevLongSMA    = tempSyncLong.valueAt(1);
				prevMultiSMOOTH = tempSyncMulti.valueAt(1);
			}
			oscillatorSMOOTH = prevMultiSMOOTH;

			final double val_1 = closes.valueAt(index);
			// A NaN close here returns before any working series or output is written.
			if (Double.isNaN(val_1))
			{
				return;
			}

			shortSMA         = (prevShortSMA * (1.0 - ALPHA1)) + (ALPHA1 * val_1);
			// With shortLeg 1 and longLeg 35, a previous long average of 100 and a close of 103
			// give long = 100 * 0.9444 + 0.0556 * 103 = 100.167 and short = 103.
			longSMA          = (prevLongSMA * (1.0 - (2.0 / (longLeg + 1)))) + ((2.0 / (longLeg + 1)) * val_1);

			if (fillPast)
			{
				tempSyncLong.append(longSMA);
				tempSyncShort.append(shortSMA);
			}
			else
			{
				tempSyncLong.add(longSMA);
				tempSyncShort.add(shortSMA);
			}
		}

		// This is the percent gap of short over long; the numbers above give 100 * (103 / 100.167
		// - 1) = 2.83.
		final double oscillatorMULTI = 100.0 * ((shortSMA / longSMA) - 1.0);

		// A smoothed value within 1e-7 of zero, as after seeding, restarts smoothing from the raw
		// ratio instead of blending into it.
		if (Math.abs(oscillatorSMOOTH - 0.0) < 0.0000001)
		{
			oscillatorSMOOTH = oscillatorMULTI;
		}
		else
		{
			// The previous value enters with its sign. With previous -2, raw -1 and ALPHA2
			// 0.1818, the result is -2 * 0.8182 - 0.1818 = -1.818.
			oscillatorSMOOTH = (oscillatorSMOOTH * (1.0 - ALPHA2)) + (ALPHA2 * oscillatorMULTI);
		}

		if (fillPast)
		{
			tempSyncMulti.append(oscillatorSMOOTH);
		}
		else
		{
			tempSyncMulti.add(oscillatorSMOOTH);
		}

		// The bands mirror each other: multiW 2 and a smoothed value of 1.5 give high 3.0 and low
		// -3.0. NaN values are skipped rather than written.
		final double val = multiW * oscillatorSMOOTH;
		if (!Double.isNaN(val))
		{
			if (fillPast)
			{
				high.append(val);
			}
			else
			{
				high.add(val);
			}
		}

		final double val2 = multiW * -oscillatorSMOOTH;
		if (!Double.isNaN(val2))
		{
			if (fillPast)
			{
				low.append(val2);
			}
			else
			{
				low.add(val2);
			}
		}

		// The plotted oscillator is the raw ratio, not the smoothed one.
		if (!Double.isNaN(oscillatorMULTI))
		{
			if (fillPast)
			{
				oscillator.append(oscillatorMULTI);
			}
			else
			{
				oscillator.add(oscillatorMULTI);
			}
		}
	}

	public void compute(final DoubleSeries closes, final int longLeg, final int shortLeg, final int multiW, final int multiLeg,
	                    final Duplicable tempSyncShort, final Duplicable tempSyncLong, final Duplicable tempSyncMulti, final Duplicable trigUp,
	                    final Duplicable trigDown, final Duplicable oscillator)
	{
		// Clearing all six series first makes the oldest point seed the state from scratch.
		tempSyncShort.clear();
		tempSyncLong.clear();
		tempSyncMulti.clear();
		trigUp.clear();
		trigDown.clear();
		oscillator.clear();

		int i = closes.length() - 1;
		if (i < 0)
		{
			return;
		}

		while (i >= 0)
		{
			compute(closes, longLeg, shortLeg, multiW, multiLeg, tempSyncShort, tempSyncLong, tempSyncMulti, trigUp, trigDown, oscillator, i--, true);
		}
	}


	//
	// Part 3 - Constructor definitions
	//

	public KarbAlgo(final String code)
	{
		super(code);
	}
}
