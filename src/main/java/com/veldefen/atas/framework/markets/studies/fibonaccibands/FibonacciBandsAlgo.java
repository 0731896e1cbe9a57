/*
 * Computes Fibonacci bands one offset at a time. It first advances an exponential moving average
 * of the closes into a caller-owned scratch series. Once there are enough bars for the ATR as
 * well, it writes that average plus and minus the ATR times 1.62, 2.62, 4.23 and 1.0 into eight
 * band series. The full compute clears the bands and walks from the oldest usable offset down to
 * 0, appending at each step.
 */
package com.veldefen.atas.framework.markets.studies.fibonaccibands;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class FibonacciBandsAlgo extends StudyAlgorithm {
	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes,
			int maPeriod, int atrPeriod, Duplicable tempMae,
			Duplicable targetUpperB1, Duplicable targetUpperB2, Duplicable targetUpperB3, Duplicable targetUpperB4,
			Duplicable targetLowerB1, Duplicable targetLowerB2, Duplicable targetLowerB3, Duplicable targetLowerB4,
			int offset, boolean appendData) {
		// Lengths are compared against the shortest of the three inputs, so mismatched series are
		// limited by the shortest one. Below maPeriod points nothing is written, not even the
		// average.
		if (offset + getRequiredPoints(maPeriod, atrPeriod) > Math.min(Math.min(highs.length(), lows.length()), closes.length())) {
			return;
		}

		// The smoothing factor is 2 / (maPeriod + 1), for example 2/15 for the default period of
		// 14.
		StudyAlgorithm.EMA.compute(closes, maPeriod, 2.0 / (maPeriod + 1), tempMae, offset, appendData);

		// The average can advance at offsets where the ATR cannot yet be formed. With maPeriod 14,
		// atrPeriod 20 and 30 bars, offsets 16 to 11 update only tempMae, and offsets 10 to 0 add
		// band values. The bands therefore end up six entries shorter than the average.
		if (offset + getSourceMinimumPoints(maPeriod, atrPeriod) > Math.min(Math.min(highs.length(), lows.length()), closes.length())) {
			return;
		}

		// Bands are the EMA shifted by Fibonacci multiples of the ATR
		final double upperB1Value = tempMae.value() + (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 1.62);
		final double upperB2Value = tempMae.value() + (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 2.62);
		final double upperB3Value = tempMae.value() + (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 4.23);
		final double upperB4Value = tempMae.value() + (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 1.000);

		final double lowerB1Value = tempMae.value() - (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 1.62);
		final double lowerB2Value = tempMae.value() - (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 2.62);
		final double lowerB3Value = tempMae.value() - (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 4.23);
		final double lowerB4Value = tempMae.value() - (StudyAlgorithm.ATR.compute(closes, highs, lows, atrPeriod, offset) * 1.000);

		// The full recompute always passes true here.
		if (appendData) {
			targetUpperB1.append(upperB1Value);
			targetUpperB2.append(upperB2Value);
			targetUpperB3.append(upperB3Value);
			targetUpperB4.append(upperB4Value);
			targetLowerB1.append(lowerB1Value);
			targetLowerB2.append(lowerB2Value);
			targetLowerB3.append(lowerB3Value);
			targetLowerB4.append(lowerB4Value);

		} else {
			targetUpperB1.add(upperB1Value);
			targetUpperB2.add(upperB2Value);
			targetUpperB3.add(upperB3Value);
			targetUpperB4.add(upperB4Value);
			targetLowerB1.add(lowerB1Value);
			targetLowerB2.add(lowerB2Value);
			targetLowerB3.add(lowerB3Value);
			targetLowerB4.add(lowerB4Value);
		}
	}

	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes,
			int maPeriod, int atrPeriod, Duplicable tempMae,
			Duplicable targetUpperB1, Duplicable targetUpperB2, Duplicable targetUpperB3, Duplicable targetUpperB4,
			Duplicable targetLowerB1, Duplicable targetLowerB2, Duplicable targetLowerB3, Duplicable targetLowerB4) {

		targetUpperB1.clear();
		targetUpperB2.clear();
		targetUpperB3.clear();
		targetUpperB4.clear();
		targetLowerB1.clear();
		targetLowerB2.clear();
		targetLowerB3.clear();
		targetLowerB4.clear();

		// The starting offset is the shortest input length minus maPeriod. Only the bands are
		// cleared beforehand; tempMae is not.
		for (int offset = Math.min(Math.min(highs.length(), lows.length()), closes.length()) - getRequiredPoints(maPeriod, atrPeriod); offset >= 0; offset--) {
			compute(highs, lows, closes, maPeriod, atrPeriod, tempMae, targetUpperB1, targetUpperB2, targetUpperB3, targetUpperB4,
					targetLowerB1, targetLowerB2, targetLowerB3, targetLowerB4, offset, true);
		}
	}

	public FibonacciBandsAlgo(String code) {
		super(code, new String[] { "EMA", "ATR" });
	}

	/**
	 * Only maPeriod decides when the moving average can start.
	 */
	public final int getRequiredPoints(int maPeriod, int atrPeriod) {
		return maPeriod;
	}

	public final int getSourceMinimumPoints(int maPeriod, int atrPeriod) {
		// The bands need data for both periods, so the larger one applies: 14 and 20 give 20.
		return Math.max(maPeriod, atrPeriod);
	}
}
