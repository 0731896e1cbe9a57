package com.veldefen.atas.framework.markets.studies.aroon;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

/**
 * Computes Aroon Up from the highs and Aroon Down from the lows, over the same period.
 */
public class AroonAlgo extends StudyAlgorithm {
	
	public AroonAlgo(String name) {
		super(name);
	}
	
	public final int getSourceMinimumPoints(int period) {
		return period;
	}
	
	public final int getRequiredPoints(int period) {
		return period;
	}
	
	public final double computeUp(DoubleSeries sourceHigh, DoubleSeries sourceLow, int period, int offset) {
		// Aroon Up = ((x-High Periods)/x)*100
		final double maxIndex = computeMaxIndex(sourceHigh, period, offset);
		// A NaN index from the max search comes back as a NaN value rather than a number.
		if (Double.isNaN(maxIndex)) {
			return Double.NaN;
		}
		// For example, period 14 with index 0 gives 100, and with index 7 gives 50.
		return  (period - maxIndex) / ((double) period) * 100d;
	}
	
	public final double computeDown(DoubleSeries sourceHigh, DoubleSeries sourceLow, int period, int offset) {
		// Aroon Down = ((x-Low Periods)/x)*100
		final double minIndex = computeMinIndex(sourceLow, period, offset);
		if (Double.isNaN(minIndex)) {
			return Double.NaN;
		}
		// Uses the same scaling as computeUp. With period 14, index 14 would give 0.
		return  (period - minIndex) / ((double) period) * 100d;
	}
	
	/**
	 * Computes both values at the given offset and appends them to the output series,
	 * or replaces the outputs' last items with them.
	 */
	public final void compute(DoubleSeries sourceHigh, DoubleSeries sourceLow, int period, Duplicable aroonUp, Duplicable aroonDown, int offset, boolean append) {
		// The shorter source decides. For example, highs of 20, lows of 18 and period 14 allow
		// only offsets 0 to 4.
		if (getSourceMinimumPoints(period) + offset > Math.min(sourceHigh.length(), sourceLow.length())) {
			return;
		}
		
		// Both values are computed before either series is written, and then both are appended or
		// both replaced, so the outputs stay aligned.
		final double up = computeUp(sourceHigh, sourceLow, period, offset);
		final double down = computeDown(sourceHigh, sourceLow, period, offset);
		if (append) {
			aroonUp.append(up);
			aroonDown.append(down);
		} else {
			aroonUp.add(up);
			aroonDown.add(down);
		}
	}
	
	/**
	 * Recomputes both output series for all items of the sources.
	 */
	public final void compute(DoubleSeries sourceHigh, DoubleSeries sourceLow, int period, Duplicable aroonUp, Duplicable aroonDown) {
		// Both outputs are cleared so the rebuild starts them empty and equal in length.
		aroonUp.clear();
		aroonDown.clear();
		
		// offset 0 is the latest item; compute from the oldest computable offset forward
		for (int index = Math.min(sourceHigh.length(), sourceLow.length()) - getRequiredPoints(period); index >= 0; index--) {
			compute(sourceHigh, sourceLow, period, aroonUp, aroonDown, index, true);
		}
		
	}
	
}
