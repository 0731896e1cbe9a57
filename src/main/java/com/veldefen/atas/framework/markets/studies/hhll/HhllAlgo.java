/*
 * Computes the highest high, the lowest low and their midpoint over a window of period points and
 * writes them into three output series. It works either for one index or, after clearing the
 * outputs, for every index that has a full window.
 */
package com.veldefen.atas.framework.markets.studies.hhll;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class HhllAlgo extends StudyAlgorithm 
{
	//region Constructors
	
	public HhllAlgo(final String code) {
		super(code);
	}
	
	//endregion

	public final void compute(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final int period,
		final Duplicable inputHighest,
		final Duplicable inputCenter,
		final Duplicable inputLowest,
		final int index,
		final boolean forming
	) {
		// Skips an index whose window would run past the shorter input; e.g. period 5, index 0 and
		// only 4 highs gives 5 > 4, so nothing is written.
		if (this.getRequiredPoints(period) + index > Math.min(highs.length(),lows.length())) {
			return;
		}
		
		final double highest = computeMax(highs, period, index);
		final double lowest = computeMin(lows, period, index);
		// Center is the midpoint, e.g. highest 110 and lowest 100 give 105.
		final double value = (highest + lowest) / 2.0;
		
		if( forming ) {
			// Append values to series
			inputHighest.append(highest);
			inputCenter.append(value);
			inputLowest.append(lowest);
		}
		else {
			// Add values to series
			inputHighest.add(highest);
			inputCenter.add(value);
			inputLowest.add(lowest);
		}
	}
	
	public final void compute(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final int period,
		final Duplicable inputHighest,
		final Duplicable inputCenter,
		final Duplicable inputLowest
	) {
		inputHighest.clear();
		inputCenter.clear();
		inputLowest.clear();
		
		// Starts at the last index with a full window and counts down to 0, passing forming true
		// each time; with 10 highs, 12 lows and period 5 that covers indices 5 to 0, six points
		// per output.
		int index = Math.min(highs.length(), lows.length()) - getRequiredPoints(period);
		
		if (index < 0) {
			return;
		}
		
		while (index >= 0) {
			compute(
				highs,
				lows,
				period,
				inputHighest,
				inputCenter,
				inputLowest,
				index,
				true);
			index--;
		}
	}
	
	public final int getRequiredPoints(final int period) {
		return period;
	}
	
	public final int getSourceMinimumPoints(final int period) {
		return period;
	}
}
