package com.veldefen.atas.framework.markets.studies.vr;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * VR is the true range divided by the period's range. It is zero when that range is zero.
 */
public class VrAlgo
	extends StudyAlgorithm
{
	/**	Helper to compute */
	private final double compute(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final DoubleSeries closes,
		final int period,
		final int shift
	)
	{
		//	Shift with Period
		final int _shift = period + shift;
		
		/*	Compute Maximum and Minimum */
		final double maximum = computeMax(highs, period, shift);
		// The range is widened by the close at period + shift. For example, period 10 and shift 2
		// read closes.valueAt(12). A zero range returns 0 instead of dividing by zero.
		final double minimum = computeMin(lows, period, shift);
		
		/*	Compute the range */
		final double volatility = Math.max(maximum, closes.valueAt(_shift)) - Math.min(minimum, closes.valueAt(_shift));
		
		/*	Return the ratio of the true range to the range */
		return volatility != 0 ? StudyAlgorithm.TR.compute(closes, highs, lows, shift) / volatility : 0;
	}
	
	/**	Compute one value of the study */
	public final void compute(
			final DoubleSeries highs,
			final DoubleSeries lows,
			final DoubleSeries closes,
			final int period,
			final Duplicable main,
			final int shift,
			final boolean before
	)
	{
		/*	Check for enough source points */
		if (Math.min(Math.min(highs.length(), lows.length()), closes.length()) < getSourceMinimumPoints(period) + shift)
		{
			/*	Return nothing */
			return;
		}
		
		/*	Compute */
		final double value = compute(highs, lows, closes, period, shift);
		
		/*	Check for invalid value */
		if (Double.isNaN(value))
		{
			// A NaN value is not stored, so main can end up shorter than the source series.
			return;
		}
		
		/*	Append */
		if (before)
		{
			// Used by the full rebuild. Shifts count down, so values are appended from oldest to
			// newest.
			main.append(value);
		}
		else
		{
			// Used by live updates when appended is false.
			main.add(value);
		}
	}
	
	/**	Compute the whole series */
	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final Duplicable res)
	{
		/*	clear the instance before computing */
		res.clear();
		
		/*	Number of points to compute */
		int shift = Math.min(Math.min(highs.length(), lows.length()), closes.length()) - getSourceMinimumPoints(period);
		
		/*	Iterate */
		if (shift >= 0)
		{
			// With 25 source points and period 10, shifts run from 14 down to 0, giving 15 values.
			for (; shift >= 0; --shift)
			{
				/*	Append items in reverse order */
				compute(highs, lows, closes, period, res, shift, true);
			}
		}
	}
	
	/**	Constructor */
	public VrAlgo(final String code)
	{
		// Declares TR as a dependency because the helper calls StudyAlgorithm.TR.compute.
		super(code, new String[] { "TR" });
	}
	
	/**	Get the number of interval points required to compute the study */
	public final int getRequiredPoints(final int period)
	{
		return period;
	}
	
	/**	Get the number of points required to compute one point of the study */
	public final int getSourceMinimumPoints(final int period)
	{
		// One VR point needs period + 1 source points. Both compute overloads and VrSettings rely on
		// this value.
		return period + 1;
	}
}
