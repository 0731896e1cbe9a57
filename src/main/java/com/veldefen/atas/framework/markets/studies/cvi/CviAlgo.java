/*
 * Computes CVI values: the close at a shift minus MPR taken at shift + period, divided by ATR
 * times the square root of the period. The single-point compute stores one value, and the full
 * compute clears the target and walks every usable shift.
 */
package com.veldefen.atas.framework.markets.studies.cvi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class CviAlgo extends StudyAlgorithm {

	public CviAlgo(String studyCode) {
		super(studyCode, new String[] {"ATR", "MPR"});
	}

	public final int getSourceMinimumPoints(int period) {
		return 1 + period;
	}

	public final int getRequiredPoints(int period) {
		return 1 + period;
	}

	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, Duplicable tempMae, int startShift, boolean holdMissing) {
		// Returns silently when the shortest input has fewer than startShift + period + 1 points.
		if(startShift + getRequiredPoints(period) > Math.min(Math.min(highs.length(), lows.length()), closes.length())) {
			return;
		}

		// A zero ATR gives an infinite or NaN value rather than an exception, since this is double
		// arithmetic.
		final double atr = StudyAlgorithm.ATR.compute(closes, highs, lows, period, startShift) * Math.sqrt(period);
		final double mpr = StudyAlgorithm.MPR.compute(highs, lows, startShift + period);
		final double cvi = (closes.valueAt(startShift) - mpr) / atr;
		if(holdMissing)
			tempMae.append(cvi);
		else
			tempMae.add(cvi);
	}

	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, Duplicable tempMae) {
		tempMae.clear();
		// Example: shortest input 10 and period 3 give startShift 10 - 4 = 6, so seven values go
		// in through append, for shifts 6 down to 0.
		int startShift = Math.min(Math.min(highs.length(), lows.length()), closes.length()) - getRequiredPoints(period);
		if(startShift < 0) {
			return;
		}

		while(startShift >= 0) {
			compute(highs, lows, closes, period, tempMae, startShift, true);
			startShift--;
		}
	}
}
