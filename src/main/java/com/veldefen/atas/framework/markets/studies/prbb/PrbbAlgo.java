/*
 * Turns price bands into a band-width percentage. For one offset, compute has PBANDS fill the five
 * scratch series from highs and lows, then reads the current upper and lower values. The full
 * compute clears all six series and calls it for each offset from the shorter series length minus
 * 1 down to 0.
 */
package com.veldefen.atas.framework.markets.studies.prbb;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PrbbAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final int period,
			final Duplicable slopeHigh, final Duplicable slopeLow, final Duplicable tempUpper,
			final Duplicable tempLower, final Duplicable average, final Duplicable output,
			final int offset, final boolean includedLastPoint) {
		
		// The fit is checked against the highs length: with 20 highs and period 14, offsets above
		// 5 return here, so a full run adds 6 values.
		if(offset+this.getRequiredPoints(period)>highs.length()) {
			return;
		}

		StudyAlgorithm.PBANDS.compute(highs, lows, period, slopeHigh, slopeLow, tempUpper, tempLower, average, offset, includedLastPoint);

		// E.g. upper 110 and lower 90 give 200*20/200 = 20.
		final double tmpUpper = tempUpper.value();
		final double tmpLower = tempLower.value();

		// band width as a percentage of the band midpoint
		final double result = 200d*(tmpUpper-tmpLower)/(tmpUpper+tmpLower);
		// A NaN result, as when both bands are zero, adds nothing.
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
	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final int period,
			final Duplicable slopeHigh, final Duplicable slopeLow, final Duplicable tempUpper,
			final Duplicable tempLower, final Duplicable average, final Duplicable output) {
		slopeHigh.clear();
		slopeLow.clear();
		tempUpper.clear();
		tempLower.clear();
		average.clear();
		output.clear();
		
		int offset = Math.min(highs.length(), lows.length())-1;
		if(offset<0) {
			return;
		}
		for(; offset>=0; offset--) {
			this.compute(highs, lows, period, slopeHigh, slopeLow, tempUpper, tempLower, average, output, offset, true);
		}
	}

	public int getRequiredPoints(int period) {
		return period+1;
	}
	public final int getSourceMinimumPoints(final int period) {
		return period+1;
	}
	
	public PrbbAlgo(String code) {
		super(code, new String[] {"PBANDS"});
	}
}
