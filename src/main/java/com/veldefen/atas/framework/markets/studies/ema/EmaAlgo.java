/*
 * Computes an exponential moving average with smoothing factor 2/(period+1) and seeds the first
 * value with a simple moving average. The bulk compute clears the target, then walks source
 * indices from length minus period down to 0 and calls the single-step compute for each. Each step
 * reads the previous EMA back from the target, blends it with the source value and writes the
 * result. Index 0 is computed last.
 */
package com.veldefen.atas.framework.markets.studies.ema;

import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EmaAlgo 
	extends MvgAlgo
{
	public EmaAlgo(String code)
	{
		super(code, new String[]{"SMA"});
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getRequiredPoints(int period)
	{
		return period;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getSourceMinimumPoints(int period) 
	{
		return period;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void compute(final DoubleSeries source, final int period, final Duplicable target, final int startIndex, final boolean updateLast)
	{
		// Period 10 gives 2/11, about 0.1818.
		final double smooth = 2D / (period + 1);
		
		compute(source, period, smooth, target, startIndex, updateLast);
	}
	
	public final void compute(final DoubleSeries source, final int period, final double smooth, final Duplicable target, final int startIndex, final boolean updateLast)
	{
		double emaPrev = updateLast ? target.value() : target.valueAt(1);
		
		// Requires period points from startIndex onward. For example, index 2 with period 10 needs
		// a source length of at least 12.
		if (startIndex + getSourceMinimumPoints(period) > source.length())
			return;
		
		final double value = compute(source, smooth, period, emaPrev, startIndex);
		
		if (updateLast)
		{			
			target.append(value);
			return;
		}
			
		target.add(value);		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void compute(final DoubleSeries source, final int period, final Duplicable target)
	{
		target.clear();
		
		// Length 12 with period 10 gives 2, so indices 2, 1 and 0 are computed.
		int startIndex = source.length() - getRequiredPoints(period);
		if (startIndex < 0)
			return;
		
		final double smooth = 2D / (period + 1);
		
		for (; startIndex >= 0; startIndex--) 			
			compute(source, period, smooth, target, startIndex, true);
	}	
	
	public final double compute(final DoubleSeries source, final double smooth, final int period, double prev, final int index)
	{
		// Without a previous value the EMA is seeded with the SMA
		if (Double.isNaN(prev))
		{
			return StudyAlgorithm.SMA.compute(source, period, index);
		}
		else 
		{
			// With smooth 0.1818, source 20 and prev 18: 0.1818*20 + 0.8182*18 is about 18.36.
			return smooth * source.valueAt(index) + (1.0 - smooth) * prev;
		}		
	}
}
