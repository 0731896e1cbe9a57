/*
 * Computes a raw value per bar from the change in median price, scaled by range and volume, then
 * smooths those values with the EMA algorithm into the output series. The bulk compute clears both
 * series and steps from the oldest computable index down to 0. Each step compares the bar at
 * startIndex with the bar at startIndex+1 as its prior.
 */
package com.veldefen.atas.framework.markets.studies.eom;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EomAlgo
	extends StudyAlgorithm
{
	public EomAlgo(String code)
	{
		super(code, new String[]{"EMA"});
	}
	
	public final int getRequiredPoints(final int period, final int boxRatio)
	{
		// Each raw value needs only the current bar and its prior, so period and boxRatio play no
		// part here.
		return 2;
	}

	public final int getSourceMinimumPoints(final int period, final int boxRatio) 
	{
		return period + 1;
	}

	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceVolumes, final int period, final int boxRatio, final Duplicable tempEom, final Duplicable emaEom, final int startIndex, final boolean updateLast)
	{
		// Measures against the shortest of the three inputs, so a step never reads past any of
		// them.
		if (startIndex + getRequiredPoints(period, boxRatio) > Math.min(Math.min(sourceHighs.length(), sourceLows.length()), sourceVolumes.length()))
			return;
		
		if (updateLast)
		{			
			tempEom.append(compute(sourceHighs, sourceLows, sourceVolumes, boxRatio, startIndex));
		}
		else 
		{
			tempEom.add((compute(sourceHighs, sourceLows, sourceVolumes, boxRatio, startIndex)));
		}	
		
		// With period 10, the first nine raw values produce no smoothed output, and the tenth
		// produces the first.
		if (tempEom.length() < period)
			return;
		
		// Smooth the raw values with an EMA of the same period
		StudyAlgorithm.EMA.compute(tempEom, period, 2D / (period + 1), emaEom, 0, updateLast);
	}
	
	private final double compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceVolumes, final int boxRatio, final int startIndex)
	{
		final double currentMedianPriceValue = 0.5 * (sourceHighs.valueAt(startIndex) + sourceLows.valueAt(startIndex));
		final double priorMedianPriceValue = 0.5 * (sourceHighs.valueAt(startIndex + 1) + sourceLows.valueAt(startIndex + 1));
		final double boxValue = sourceVolumes.valueAt(startIndex) / boxRatio;
		
		final double rangeDifference = sourceHighs.valueAt(startIndex) - sourceLows.valueAt(startIndex);
		
		if (rangeDifference == 0)
			return 0.0;
		
		final double scale = boxValue / rangeDifference;
		
		// Equals median change times range divided by box. For example, high 12, low 10, prior
		// high 11, low 9, volume 200000 and boxRatio 100000 give medians 11 and 10, box 2, scale 1
		// and result 1. Zero volume returns 0.
		return scale == 0 ? 0.0 :(currentMedianPriceValue - priorMedianPriceValue) / scale;
	}
	
	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceVolumes, final int period, final int boxRatio, final Duplicable tempEom, final Duplicable emaEom)
	{
		emaEom.clear();
		tempEom.clear();
		
		// Subtracting 2 keeps startIndex+1 inside every input.
		int startIndex = Math.min(Math.min(sourceHighs.length(), sourceLows.length()), sourceVolumes.length()) - getRequiredPoints(period, boxRatio);
		if (startIndex < 0)
			return;
		
		for (; startIndex >= 0; startIndex--) 
			compute(sourceHighs, sourceLows, sourceVolumes, period, boxRatio, tempEom, emaEom, startIndex, true);
	}	
}
