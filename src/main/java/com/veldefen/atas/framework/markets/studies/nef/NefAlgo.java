/*
 * Computes NEF at an index as a weighted average of MPR values over `period` consecutive indexes.
 * Each MPR value is weighted by a momentum: |MPR at that index − MPR five indexes further| × 100.
 * The full overload clears the result and loops from the highest usable index down to 0. The
 * single-index overload checks data length, then appends or adds.
 */
package com.veldefen.atas.framework.markets.studies.nef;

import com.veldefen.atas.framework.markets.studies.mpr.MprAlgo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class NefAlgo extends StudyAlgorithm
{

	private static final Double computeNefMomentum(final DoubleSeries highs, final DoubleSeries lows, final int index)
	{
		final MprAlgo mprAlgo = MPR;
		// Example: MPR 1.02 at index i and 1.00 at i + 5 gives |0.02 × 100| = 2.
		return Math.abs((mprAlgo.compute(highs, lows, index) - mprAlgo.compute(highs, lows, 5 + index)) * 100);
	}

	/**
	 * Example with period 2: MPR 10 with weight 2 and MPR 12 with weight 1 give (20 + 12) / 3 ≈
	 * 10.67.
	 */
	private final double compute(final DoubleSeries highs, final DoubleSeries lows, final int period, final int index)
	{
		double dataCoefficient = 0;
		double smoothingCoefficient = 0;
		for (int p = 0; p < period; p++)
		{
			// The window reaches index + period − 1, and the momentum there reads MPR at index +
			// period + 4. Hence getSourceMinimumPoints is period + 5.
			final int ind = index + p;
			final double momentum = computeNefMomentum(highs, lows, ind);
			final double mpr = MPR.compute(highs, lows, ind);
			dataCoefficient += (mpr * momentum);
			smoothingCoefficient += momentum;
		}
		return dataCoefficient / smoothingCoefficient;
	}

	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final int period, final Duplicable result, final int index, final boolean last)
	{
		// For example, period 15 with a shortest length of 30 allows an index of at most 30 − 20 =
		// 10.
		if ((index + this.getSourceMinimumPoints(period)) > Math.min(highs.length(), lows.length()))
		{
			return; // not enough points
		}
		// calculate
		final double val = this.compute(highs, lows, period, index);
		if (last)
		{
			result.append(val);
		}
		else
		{
			result.add(val);
		}
	}

	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final int period, final Duplicable result)
	{
		result.clear();
		// Start index = shortest length − (period + 5). With 30 points and period 15 that is 10,
		// then 10 down to 0.
		int index = Math.min(highs.length(), lows.length()) - this.getSourceMinimumPoints(period);
		if (index < 0)
		{
			return; // not enough points
		}
		for (; index >= 0; index--)
		{
			this.compute(highs, lows, period, result, index, true);
		}
	}


	public NefAlgo(final String code)
	{
		// Declares MPR as the algorithm this one draws on.
		super(code, new String[] { "MPR" });
	}


	public final int getRequiredPoints(final int period)
	{
		// Equal to getSourceMinimumPoints: period points for the window plus 5 for the momentum
		// lookback.
		return period + 5;
	}

	public final int getSourceMinimumPoints(final int period)
	{
		return period + 5;
	}

}
