/*
 * Computes the two price channel bands point by point: the upper value comes from computeMax over
 * the highs and the lower value from computeMin over the lows, each over a window of period points
 * starting at index i. A full rebuild clears both outputs and walks every complete window, and a
 * single-point call writes one pair.
 */
package com.veldefen.atas.framework.markets.studies.pricechannel;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PriceChannelAlgo extends StudyAlgorithm {
	
	public PriceChannelAlgo(String code){
		super(code);
	}
	
	/**<p>The Source min required points</p>
	 */
	public final int getSourceMinimumPoints(int period){
		return period;
	}
	
	/**<p>The algorithm required points</p>
	 */
	public final int getRequiredPoints(int period){
		return period;
	}
	
	public final void compute(DoubleSeries highs, DoubleSeries lows, int period, Duplicable pcUp, Duplicable pcDown, int i, boolean newData){
		// Skips positions without a full window: with period 20 and 25 highs and lows, 20 + 5 <=
		// 25 holds, so i can go up to 5.
		if((getSourceMinimumPoints(period) + i) <= Math.min(highs.length(), lows.length())){
			double max = computeMax(highs, period, i);
			double min = computeMin(lows, period, i);
			if(newData){
				pcUp.append(max);
				pcDown.append(min);
			} else {
				pcUp.add(max);
				pcDown.add(min);
			}
		}
	}
	
	public final void compute(DoubleSeries highs, DoubleSeries lows, int period, Duplicable pcUp, Duplicable pcDown){
		pcUp.clear();
		pcDown.clear();
		// Starts at the highest index with a full window and walks down to 0, appending each pair;
		// 25 highs and period 20 give i = 5..0, six points.
		int i = highs.length() - getRequiredPoints(period);
		if(i >= 0){
			while(i >= 0){
				compute(highs, lows, period, pcUp, pcDown, i, true);
				i--;
			}
		}
	}
}
