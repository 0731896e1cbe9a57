/*
 * Averages high, low and close at each index into one output series. It works either for a single
 * index or, after clearing the output, for every index the three inputs share.
 */
package com.veldefen.atas.framework.markets.studies.hlc3;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class Hlc3Algo extends StudyAlgorithm
{

	//region Constructors (Public)

	public Hlc3Algo(final String code)
	{
		super(code);
	}

	//endregion

	/**
	 * @param highs
	 * @param lows
	 * @param closes
	 * @param index
	 * @return The average of high, low and close at {@code index}.
	 */
	public final double compute(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final DoubleSeries closes,
		final int index
	)
	{
		// E.g. high 12, low 9 and close 12 give 33 / 3 = 11.
		return (highs.valueAt(index) + lows.valueAt(index) + closes.valueAt(index)) / 3.0;
	}

	public final void compute(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final DoubleSeries closes,
		final Duplicable input,
		final int index,
		final boolean forming
	)
	{
		// With one required point, the check fails only once index reaches the length of the
		// shortest input, e.g. index 3 when closes holds 3 values.
		if ( getRequiredPoints() + index > Math.min(highs.length(), Math.min(lows.length(), closes.length())) )
		{
			return;
		}

		final double value = compute(highs, lows, closes, index);

		if ( forming )
		{
			// Append values to series
			input.append(value);
		}
		else
		{
			// Add values to series
			input.add(value);
		}
	}

	public final void compute(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final DoubleSeries closes,
		final Duplicable input
	)
	{
		input.clear();

		// Starts at the last index common to all three inputs; lengths 3, 4 and 5 give index 2, so
		// values are written for indices 2, 1 and 0, each with forming true.
		int index = Math.min(highs.length(), Math.min(lows.length(), closes.length())) - getRequiredPoints();

		if ( index < 0 )
		{
			return;
		}

		while ( index >= 0 )
		{
			compute(
				highs,
				lows,
				closes,
				input,
				index,
				true);
			index--;
		}
	}

	public final int getRequiredPoints()
	{
		return 1;
	}

	/**
	 * One source point is enough, the same as getRequiredPoints.
	 */
	public final int getSourceMinimumPoints()
	{
		return 1;
	}
}
