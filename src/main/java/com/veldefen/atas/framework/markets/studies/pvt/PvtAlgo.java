/*
 * Computes the Price Volume Trend into a Duplicable output. The full rebuild clears the output and
 * feeds every index through the incremental method. That method takes the previous output value
 * and applies the private per-point formula.
 */
package com.veldefen.atas.framework.markets.studies.pvt;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PvtAlgo extends StudyAlgorithm {

	/**
	 * Example: closes of 102 at fromIndex and 100 at fromIndex+1, volume 500 and previous 10 give
	 * (2/100)*500+10 = 20. A NaN previous seeds the series at 0 without reading closes.
	 */
	private final double compute(final DoubleSeries closes, final DoubleSeries volumes, final double previous, final int fromIndex) {
		if (Double.isNaN(previous)) {
			return 0d;
		}
		final double denominator = closes.valueAt(fromIndex+1);
		return ((closes.valueAt(fromIndex) - denominator) / denominator) * volumes.valueAt(fromIndex) + previous;
	}
	
	public final void compute(final DoubleSeries closes, final DoubleSeries volumes, final Duplicable output, final int fromIndex, final boolean last) {
		if (Math.min(closes.length(), volumes.length()) < getRequiredPoints() + fromIndex) {
			return;
		}
		final double previous = last ? output.value() : output.valueAt(1);
		final double current = compute(closes, volumes, previous, fromIndex);
		if (Double.isNaN(current)) {
			return;
		}
		if (last) {
			output.append(current);
		} else {
			output.add(current);
		}
	}
	
	public final void compute(final DoubleSeries closes, final DoubleSeries volumes, final Duplicable output) {
		output.clear();
		// Starts at the highest index and counts down to 0, and each call reads output.value() as
		// its previous value.
		int fromIndex = Math.min(closes.length(), volumes.length()) - getRequiredPoints();
		if (fromIndex < 0) {
			return;
		}
		while (fromIndex >= 0) {
			compute(closes, volumes, output, fromIndex--, true);
		}
	}
	
	public PvtAlgo(String shortCode) {
		super(shortCode);
	}
	
	public int getRequiredPoints() {
		return 1;
	}
	
	public final int getSourceMinimumPoints() {
		return 1;
	}
}
