/*
 * Computes normalized ATR: the ATR at an index divided by the close at that index, times 100. The
 * full overload clears the output, then walks indexes from the highest usable one down to 0 and
 * calls the single-index overload for each. The single-index overload skips indexes without enough
 * data and NaN results. Otherwise it appends or adds the value, depending on last.
 */
package com.veldefen.atas.framework.markets.studies.natr;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class NatrAlgo extends StudyAlgorithm
{

	private final double compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final int index)
	{
		// A NaN ATR is returned as NaN instead of being divided. Example: ATR 2.5 with close 50
		// gives 2.5 / 50 × 100 = 5.0.
		final double atr = ATR.compute(closes, highs, lows, period, index);
		if (Double.isNaN(atr))
		{
			return Double.NaN;
		}
		return (atr / closes.valueAt(index)) * 100;
	}

	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final Duplicable data, final int index, final boolean last)
	{
		// The index must leave `period` points in the shortest of the three series. For example,
		// lengths 20, 20 and 18 with period 15 allow an index of at most 3.
		if ((index + this.getRequiredPoints(period)) > Math.min(Math.min(closes.length(), highs.length()), lows.length()))
		{
			return; // not enough points
		}
		// calculate
		final double val = this.compute(highs, lows, closes, period, index);
		if (Double.isNaN(val))
		{
			return;
		}
		if (last)
		{
			data.append(val);
		}
		else
		{
			data.add(val);
		}
	}

	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final Duplicable data)
	{
		data.clear();
		// Start index = shortest length − period, so 18 − 15 = 3. Indexes 3, 2, 1, 0 are then
		// computed in that order, each appended.
		int index = Math.min(Math.min(closes.length(), highs.length()), lows.length()) - period;
		if (index < 0)
		{
			return; // not enough points
		}
		for (; index >= 0; index--)
		{
			this.compute(highs, lows, closes, period, data, index, true);
		}
	}


	public NatrAlgo(final String code)
	{
		// Declares ATR as the algorithm this one draws on.
		super(code, new String[] { "ATR" });
	}


	public final int getRequiredPoints(final int period)
	{
		return period;
	}

	public final int getSourceMinimumPoints(final int period)
	{
		return period;
	}

}
