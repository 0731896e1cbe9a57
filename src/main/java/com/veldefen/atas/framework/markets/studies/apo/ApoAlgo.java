package com.veldefen.atas.framework.markets.studies.apo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class ApoAlgo extends StudyAlgorithm {
	
	public ApoAlgo(String name) {
		super(name, new String[] { "SMA" });
	}
	
	/**
	 * The longer period bounds the history needed. For example, periods 14 and 26 need 26 points.
	 */
	public final int getSourceMinimumPoints(int fastPeriod, int slowPeriod) {
		return Math.max(fastPeriod, slowPeriod);
	}
	
	/**
	 * Uses the same bound as getSourceMinimumPoints, so the per-offset guard and the rebuild loop
	 * agree.
	 */
	public final int getRequiredPoints(int fastPeriod, int slowPeriod) {
		return Math.max(fastPeriod, slowPeriod);
	}
	
	private final double compute(DoubleSeries source, int fastPeriod, int slowPeriod, Duplicable output, int offset) {
		return StudyAlgorithm.SMA.compute(source, fastPeriod, offset)
				- StudyAlgorithm.SMA.compute(source, slowPeriod, offset);
	}
	
	/**
	 * Computes the value at the given offset and appends it to the output series,
	 * or replaces the output's last item with it.
	 */
	public final void compute(DoubleSeries source, int fastPeriod, int slowPeriod, Duplicable output, int offset, boolean append) {
		// With too little history for this offset, the output is left untouched. For example, 26
		// required points at offset 5 need at least 31 source items.
		if (getRequiredPoints(fastPeriod, slowPeriod) + offset > source.length()) {
			return;
		}
		
		if (append) {
			output.append(compute(source, fastPeriod, slowPeriod, output, offset));
		} else {
			output.add(compute(source, fastPeriod, slowPeriod, output, offset));
		}
	}
	
	/**
	 * Recomputes the output series for all items of the source.
	 */
	public final void compute(DoubleSeries source, int fastPeriod, int slowPeriod, Duplicable output) {
		output.clear();
		
		// offset 0 is the latest item; compute from the oldest computable offset forward
		for (int index = source.length() - getRequiredPoints(fastPeriod, slowPeriod); index >= 0; index--) {
			// Each append is newer than the one before. For example, 30 closes with 26 required
			// give offsets 4 down to 0, which is five values, oldest first.
			output.append(compute(source, fastPeriod, slowPeriod, output, index));
		}
	}
	
}
