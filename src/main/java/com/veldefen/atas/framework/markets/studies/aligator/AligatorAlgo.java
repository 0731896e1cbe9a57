/*
 * Computes three smoothed lines from highs and lows, each with its own period, starting at the
 * oldest usable index and moving down to index 0. Each step passes each line's previous value and
 * the index to the base-class smoothing helper, then stores the three results together.
 */
package com.veldefen.atas.framework.markets.studies.aligator;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

@SuppressWarnings("serial")
public class AligatorAlgo extends StudyAlgorithm
{
	public AligatorAlgo(final String code) {
		super(code);
	}
	
	public final int getRequiredPoints(final int jawsPeriod, final int teethPeriod, final int lipsPeriod) {
		return Math.max(jawsPeriod, Math.max(teethPeriod, lipsPeriod));
	}

	public final int getSourceMinimumPoints(final int jawsPeriod, final int teethPeriod, final int lipsPeriod) {
		return Math.max(jawsPeriod, Math.max(teethPeriod, lipsPeriod));
	}
	
	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int jawsPeriod, final int teethPeriod, final int lipsPeriod, final Duplicable jaws, final Duplicable teeth, final Duplicable lips, final int index, boolean update) 
	{
		double oldJaws;
		double oldTeeth;
		double oldLips;
		// The previous values are read before the length check: appending uses the newest value,
		// otherwise slot 1.
		if(update) 
		{
			oldJaws = jaws.value();
			oldTeeth = teeth.value();
			oldLips = lips.value();
		}
		else 
		{
			oldJaws = jaws.valueAt(1);
			oldTeeth = teeth.valueAt(1);
			oldLips = lips.valueAt(1);
		}
		// The longest period and the shorter of the two inputs decide whether index has enough
		// data; 100 points with periods 13, 8 and 5 allow index 87 at most.
		if(index + getSourceMinimumPoints(jawsPeriod, teethPeriod, lipsPeriod) > Math.min(sourceHighs.length(), sourceLows.length())) {
			return;
		}
		
		final double j = computeMedianSmoothedMovingAverage(sourceHighs, sourceLows, jawsPeriod, oldJaws, index);

		final double t = computeMedianSmoothedMovingAverage(sourceHighs, sourceLows, teethPeriod, oldTeeth, index);

		final double l = computeMedianSmoothedMovingAverage(sourceHighs, sourceLows, lipsPeriod, oldLips, index);
		
		if(update) 
		{
			jaws.append(j);
			teeth.append(t);
			lips.append(l);
		}
		else 
		{
			jaws.add(j);
			teeth.add(t);
			lips.add(l);
		}
	}
		
	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int jawsPeriod, final int teethPeriod, final int lipsPeriod, final Duplicable jaws, final Duplicable teeth, final Duplicable lips) 
	{
		jaws.clear();
		teeth.clear();
		lips.clear();
		// With 100 highs and lows and periods 13, 8 and 5, startIndex is 87 and the loop makes 88
		// appending steps.
		final int startIndex = Math.min(sourceHighs.length(), sourceLows.length()) - getRequiredPoints(jawsPeriod, teethPeriod, lipsPeriod);
		if(startIndex < 0) {
			return;
		}
		for(int index = startIndex; index >= 0; index--) {
			compute(sourceHighs, sourceLows, jawsPeriod, teethPeriod, lipsPeriod, jaws, teeth, lips, index, true);
		}
	}
}
