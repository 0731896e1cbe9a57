/*
 * Computes the SMI from highs, lows and closes in chained stages. For each start index it takes
 * the lowest low and highest high over period bars and records the close's distance from their
 * midpoint and the high-low range. It smooths each of these twice with EMAs, then divides the
 * smoothed distance by half the smoothed range and multiplies by 100. The signal line is one more
 * EMA of that line. Each stage returns early until its input has enough points, and the full
 * compute clears everything and replays the single-step compute for each start index.
 */
package com.veldefen.atas.framework.markets.studies.smi;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class SmiAlgo extends StudyAlgorithm {
	public SmiAlgo(String studyCode) {
		// Passes EMA in the array given to the base constructor, next to this study's own code;
		// EMA is the algorithm this class calls for every smoothing stage.
		super(studyCode, new String[] { "EMA" });
	}

	public final int getRequiredPoints(int period, int smoothPeriod1, int smoothPeriod2, int signalPeriod) {
		// Only the look-back period counts; the smoothing and signal periods are accepted but do
		// not change the result.
		return period;
	}

	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, double smoothFactor1, int smoothPeriod1, double smoothFactor2, int smoothPeriod2, double smoothSignalFactor, int signalPeriod, Duplicable tempDistances, Duplicable tempMaxhigMinusLow, Duplicable tempMaeDs1, Duplicable tempMaeDs2, Duplicable tempMaeDhl1, Duplicable tempMaeDhl2, Duplicable smiLine, Duplicable smiSignalLine, int startIndex, boolean appending) {
		// All three inputs must hold at least startIndex + period values, and the shortest one
		// decides.
		if ((startIndex + getRequiredPoints(period, smoothPeriod1, smoothPeriod2, signalPeriod)) > Math.min(Math.min(highs.length(), closes.length()), lows.length())) {
			return;
		}

		final double newLow = computeMin(lows, period, startIndex);
		final double newHigh = computeMax(highs, period, startIndex);
		// Example: close 105 with high 110 and low 90 gives midpoint 100, distance 5 and range 20.
		final double distance = closes.valueAt(startIndex) - (newHigh + newLow) / 2d;

		if (appending) {
			tempDistances.append(distance);
		} else {
			tempDistances.add(distance);
		}

		final double dhl = newHigh - newLow;

		if (appending) {
			tempMaxhigMinusLow.append(dhl);
		} else {
			tempMaxhigMinusLow.add(dhl);
		}

		final EmaAlgo Ema = StudyAlgorithm.EMA;

		if (Ema.getSourceMinimumPoints(smoothPeriod1) > tempDistances.length()) {
			return;
		}

		// tempMaeDs1 smooths the distances with smoothPeriod1, and tempMaeDs2 smooths tempMaeDs1
		// with smoothPeriod2; only the count of distances is checked before both run.
		Ema.compute(tempDistances, smoothPeriod1, smoothFactor1, tempMaeDs1, 0, appending);
		Ema.compute(tempMaeDs1, smoothPeriod2, smoothFactor2, tempMaeDs2, 0, appending);

		if (Ema.getSourceMinimumPoints(smoothPeriod1) > tempMaxhigMinusLow.length()) {
			return;
		}

		Ema.compute(tempMaxhigMinusLow, smoothPeriod1, smoothFactor1, tempMaeDhl1, 0, appending);

		if (Ema.getSourceMinimumPoints(smoothPeriod2) > tempMaeDhl1.length()) {
			return;
		}

		Ema.compute(tempMaeDhl1, smoothPeriod2, smoothFactor2, tempMaeDhl2, 0, appending);

		// Divides tempMaeDs2.value() by half of tempMaeDhl2.value() and scales by 100: a smoothed
		// distance of 5 over a smoothed range of 20 gives 5 / 10 * 100 = 50. A zero smoothed range
		// gives an infinite or NaN value under double arithmetic.
		final double smiValue = ((tempMaeDs2.value()) / ((tempMaeDhl2.value()) / 2)) * 100;

		if (appending) {
			smiLine.append(smiValue);
		} else {
			smiLine.add(smiValue);
		}

		if (Ema.getSourceMinimumPoints(signalPeriod) > smiLine.length()) {
			return;
		}

		Ema.compute(smiLine, signalPeriod, smoothSignalFactor, smiSignalLine, 0, appending);
	}

	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, double smoothFactor1, int smoothPeriod1, double smoothFactor2, int smoothPeriod2, double smoothSignalFactor, int signalPeriod, Duplicable tempDistances, Duplicable tempMaxhigMinusLow, Duplicable tempMaeDs1, Duplicable tempMaeDs2, Duplicable tempMaeDhl1, Duplicable tempMaeDhl2, Duplicable smiLine, Duplicable smiSignalLine) {
		// If data is short this returns before clearing, so all series keep their earlier
		// contents. With 20 bars and period 13 the first start index is 7, and the loop runs eight
		// steps.
		int startIndex = Math.min(Math.min(highs.length(), lows.length()), closes.length()) - getRequiredPoints(period, smoothPeriod1, smoothPeriod2, signalPeriod);

		if (startIndex < 0) {
			return;
		}

		tempDistances.clear();
		tempMaxhigMinusLow.clear();
		tempMaeDs1.clear();
		tempMaeDs2.clear();
		tempMaeDhl1.clear();
		tempMaeDhl2.clear();
		smiLine.clear();
		smiSignalLine.clear();

		for (int i = startIndex; i >= 0; i--) {
			compute(highs, lows, closes, period, smoothFactor1, smoothPeriod1, smoothFactor2, smoothPeriod2, smoothSignalFactor, signalPeriod, tempDistances, tempMaxhigMinusLow, tempMaeDs1, tempMaeDs2, tempMaeDhl1, tempMaeDhl2, smiLine, smiSignalLine, i, true);
		}
	}

	public final int getSourceMinimumPoints(int period, int smoothPeriod1, int smoothPeriod2, int signalPeriod) {
		// Adds the look-back and the three EMA periods, less one for each chained EMA; the
		// defaults 13, 25, 2 and 9 give 46.
		return period + smoothPeriod1 - 1 + smoothPeriod2 - 1 + signalPeriod - 1;
	}
}
