package com.veldefen.atas.framework.markets.studies.wad;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * WAD is a cumulative sum. Each point adds a move to the previous output value, so order matters.
 */
public class WadAlgo
	extends StudyAlgorithm
{
	/**	Helper */
	private final double compute(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final DoubleSeries closes,
		final double prev,
		final int shift
	)
	{
		/*	Check of previous value is valid for first value */
		if (Double.isNaN(prev))
		{
			/*	return */
			return 0;
		}
		
		
		/*	Extract the first value */
		final double value = prev;
		
		/*	Previous close */
		final double close = closes.valueAt(shift + 1);
		
		/*	Compute TRH & TRL */
		final double maximum = Math.max(close, highs.valueAt(shift));
		// Example: previous close 10, low 9, close 11 gives 11 - min(10, 9) = 2 added. Previous
		// close 10, high 10.5, close 8 gives 8 - 10.5 = -2.5 added.
		final double minimum = Math.min(close, lows.valueAt(shift));
		
		/*	Close above previous close */
		if (closes.valueAt(shift) > close)
		{
			/*	return */
			return value + closes.valueAt(shift) - minimum;
		}
		/*	Close below previous close */
		else if (closes.valueAt(shift) < close)
		{
			/*	return */
			return value + closes.valueAt(shift) - maximum;
		}
		
		/*	Unchanged value */
		/*	return */
		return value;
	}
	
	/**	Helper */
	public final void compute(
			final DoubleSeries highs,
			final DoubleSeries lows,
			final DoubleSeries closes,
			final Duplicable main,
			final int shift,
			final boolean before
	)
	{
		/*	Check for enough source points */
		if (closes.length() <= getSourceMinimumPoints() + shift)
		{
			/*	Return nothing */
			return;
		}
        
		/*	Extract the first value */
		final double _prev = before ? main.value() : main.valueAt(+1);
		
		/*	Compute */
		final double value = compute(highs, lows, closes, Double.isNaN(_prev) ? 0 : _prev, shift);
		
		/*	Check for invalid value */
		if (Double.isNaN(value))
		{
			// A NaN value is not stored, so the running total skips that point.
			return;
		}
		
		/*	Append */
		if (before)
		{
			// In a rebuild, the previous value is main.value(). When appending, it is read at
			// valueAt(+1). A NaN previous value counts as 0.
			main.append(value);
		}
		else
		{
			main.add(value);
		}
	}
	
	/**	Helper */
	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final Duplicable res)
	{
		/*	clear the instance before computing */
		res.clear();
		
		/*	Number of points to compute */
		int cntr = Math.min(Math.min(highs.length(), lows.length()), closes.length()) - getSourceMinimumPoints();
		
		/*	Iterate */
		if (cntr >= 0)
		{
			// Every point reads closes at shift + 1. With 5 closes, shift 4 fails the length
			// check, and shifts 3 to 0 give 4 values.
			for (; cntr >= 0; --cntr)
			{
				/*	Append items in reverse order */
				compute(highs, lows, closes, res, cntr, true);
			}
		}
	}
	
	/**
	 * Constructor
	 */
	public WadAlgo(final String code)
	{
		// No dependencies are declared, since WAD calls no other study.
		super(code);
	}
	
	/**	Get the number of interval points required to compute the study */
	public final int getRequiredPoints()
	{
		return 1;
	}
	
	/**	Get the number of points required to compute one point of the study */
	public final int getSourceMinimumPoints()
	{
		// One earlier point, the previous close, is needed beyond the current shift.
		return 1;
	}
}
