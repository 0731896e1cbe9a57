/*
 * Computes a linearly weighted moving average, either for one start position or over a whole
 * source series, and reports the period as the points required.
 */
package com.veldefen.atas.framework.markets.studies.wma;

import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class WmaAlgo extends MvgAlgo {
	
	public final double compute(final DoubleSeries source, final int length, int start){
		
		// Weights run from length at start down to 1 at the far end. For example, length 3 over
		// 10, 20, 30 gives (3*10+2*20+1*30)/6 = 100/6 ≈ 16.67.
		final double denominator = (length+1)*length/2;
		double nomerator = 0.0d;
		for (int i = 0; i < length; i++) 
		{
			nomerator += (length-i)*source.valueAt(start+i);
		}
		return nomerator/denominator;
	
	}
	
	@Override
	public void compute(final DoubleSeries source, int period, final Duplicable destination, int index, final boolean add) {
		final int requiredSize = this.getRequiredPoints(period) + index;
		// Nothing is written when fewer than period points remain from index onward.
		if (requiredSize > source.length()){
			return;
		}
		
		if (add) {
			destination.append(compute(source, period, index));
		} else {
			destination.add(compute(source, period, index));
		}
	}
	
	public WmaAlgo(final String name) {
		super(name);
	}
	
	@Override
	public final void compute(final DoubleSeries source, final int period, final Duplicable destinations) {
		destinations.clear();
		final int requiredPoints = this.getRequiredPoints(period);
		// Starts run from length - period down to 0. A 12-point source with period 10 yields
		// starts 2, 1 and 0, while a shorter source leaves destinations empty.
		for (int i = source.length() - requiredPoints; i >= 0; i--) {
			destinations.append(compute(source, period, i));
		}
	}
	
	@Override
	public final int getRequiredPoints(final int period){
		return period;
	}

	@Override
	public final int getSourceMinimumPoints(final int period){
		return period;
	}

}
