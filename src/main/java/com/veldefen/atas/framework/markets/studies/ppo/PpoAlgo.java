/*
 * Computes the percentage difference between a fast and a slow simple moving average of closes,
 * each taken from SMA at a given offset. The six-argument compute adds one value for one offset.
 * The four-argument compute clears the output and calls it for each offset from the largest that
 * fits down to 0, always passing includedLastPoint as true.
 */
package com.veldefen.atas.framework.markets.studies.ppo;

import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PpoAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries closes, final int slowPeriod, final int fastPeriod,
			final Duplicable output, final int offset, final boolean includedLastPoint) {

		// Offsets whose window would run past the series are skipped: with 30 closes and periods
		// 28 and 14, offset 3 gives 31 and returns here.
		if(this.getRequiredPoints(slowPeriod, fastPeriod)+offset>closes.length()) {
			return;
		}

		final SmaAlgo algo = StudyAlgorithm.SMA;
		// E.g. fast 10.5 and slow 10 give (10.5-10)/10.5*100, about 4.76.
		final double slowMA = algo.compute(closes, slowPeriod, offset);
		final double fastMA = algo.compute(closes, fastPeriod, offset);

		// percentage difference of the two moving averages
		final double result = (fastMA-slowMA)/fastMA*100d;
		// A NaN result, as from 0/0 when both averages are zero, adds nothing.
		if(Double.isNaN(result)) {
			return;
		}
		
		if(includedLastPoint) {
			output.append(result);
		}
		else {
			output.add(result);
		}
	}
	public final void compute(final DoubleSeries closes, final int slowPeriod, final int fastPeriod,
			final Duplicable output) {
		output.clear();
		// With 30 closes and periods 28 and 14, getRequiredPoints gives 28, so the walk starts at
		// offset 2.
		int offset = closes.length()-this.getRequiredPoints(slowPeriod, fastPeriod);
		if(offset<0) {
			return;
		}
		for(; offset>=0; offset--) {
			this.compute(closes, slowPeriod, fastPeriod, output, offset, true);
		}
	}

	public int getRequiredPoints(int slowPeriod, int fastPeriod) {
		return Math.max(slowPeriod, fastPeriod);
	}
	public final int getSourceMinimumPoints(final int slowPeriod, final int fastPeriod) {
		return Math.max(slowPeriod, fastPeriod);
	}

	public PpoAlgo(String code) {
		super(code, new String[] {"SMA"});
	}
}
