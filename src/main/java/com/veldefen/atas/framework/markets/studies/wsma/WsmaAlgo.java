/*
 * Computes a smoothed moving average: each output is the previous output times period minus one,
 * plus the new value, all divided by period. When no previous value exists, it is seeded by a
 * simple average.
 */
package com.veldefen.atas.framework.markets.studies.wsma;

import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class WsmaAlgo extends MvgAlgo {
	/**
	 * Example with period 14, a previous value of 10 and a new value of 24: (10 × 13 + 24) / 14 =
	 * 11. A NaN previous value switches to the SMA of period points at index.
	 */
	private final double compute(DoubleSeries dataSeries, int period, Duplicable heap, int index, double currentValue) {
		if (Double.isNaN(currentValue)) {
			return StudyAlgorithm.SMA.compute(dataSeries, period, index);
		} else {
			return (currentValue * (period - 1) + dataSeries.valueAt(index)) / period;
		}
	}

	@Override
	public final void compute(DoubleSeries dataSeries, int period, Duplicable heap, int shift, boolean updateLast) {
		// Nothing happens when fewer than period + shift points exist.
		if (getRequiredPoints(period) + shift > dataSeries.length())
			return;
		
		if (updateLast) {
			heap.append(compute(dataSeries, period, heap, shift, heap.value()));
		} else {
			heap.add(compute(dataSeries, period, heap, shift, heap.valueAt(1)));
		}
	}

	@Override
	public final void compute(DoubleSeries dataSeries, int period, Duplicable heap) {
		heap.clear();
		
		// Index runs from length − period down to 0, and each result feeds the next step through
		// heap.value(). With length 20 and period 14 that covers indexes 6 to 0, seven outputs.
		// Shorter input leaves the heap cleared and empty.
		int index = dataSeries.length() - getRequiredPoints(period);
		
		if (index < 0)
			return;
		
		while (index >= 0) {
			heap.append(compute(dataSeries, period, heap, index, heap.value()));
			
			index--;
		}
	}
	
	public WsmaAlgo(String algoCode) {
		super(algoCode, new String[] { "SMA" });
	}

	@Override
	public final int getRequiredPoints(int period) {
		return period;
	}
	
	@Override
	public final int getSourceMinimumPoints(int period) {
		return period;
	}

}
