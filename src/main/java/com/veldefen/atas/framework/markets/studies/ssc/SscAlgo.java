package com.veldefen.atas.framework.markets.studies.ssc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Fills high, middler and low through HHLL over period bars, and fills scalper from an SMA and an
 * ATR over factor bars.
 */
public class SscAlgo extends StudyAlgorithm {

	/**
	 * Calculates the SSC value for the specified data.
	 * 
	 * @param highs
	 *            the series of high values.
	 * @param lows
	 *            the series of low values.
	 * @param closes
	 *            the series of close values.
	 * @param period
	 *            the number of periods to take into account.
	 * @param factor
	 *            the number of periods to take into account.
	 * @param high
	 *            the storage for the high value.
	 * @param middler
	 *            the storage for the middler value.
	 * @param low
	 *            the storage for the low value.
	 * @param scalper
	 *            the storage for the scalper value.
	 * @param index
	 *            the index of the first value to calculate.
	 * @param partialData
	 *            flag to specify whether the data is partial and should be appended.
	 */
	public void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final int factor, final Duplicable high,
			final Duplicable middler, final Duplicable low, final Duplicable scalper, final int index, final boolean partialData) {
		// refInd is the length of the shortest input series. The method writes nothing when that
		// length is below index.
		final int refInd = Math.min(Math.min(closes.length(), highs.length()), lows.length());
		if (refInd < index) return;

		HHLL.compute(highs, lows, period, high, middler, low, index, partialData);
		// SMA and ATR are taken at index + 1, one bar past the index used for HHLL.
		final double sma = SMA.compute(closes, factor, index + 1);
		final double atr = ATR.compute(closes, highs, lows, factor, index + 1);
		// Example: sma 100 and atr 1/pi give log(1) = 0, so scalper is 100.
		final double scalperValue = sma - Math.log(atr * Math.PI);
		// On NaN only the scalper is skipped. HHLL has already written its values for this index.
		if (Double.isNaN(scalperValue)) return;
		if (partialData) scalper.append(scalperValue);
		else scalper.add(scalperValue);
	}

	/**
	 * Calculate SSC indicator.
	 * 
	 * @param highs
	 *            DoubleSeries of high prices data
	 * @param lows
	 *            DoubleSeries of low prices data
	 * @param closes
	 *            DoubleSeries of prices data
	 * @param period
	 *            amount of periods to calc
	 * @param factor
	 *            amount of periods for the scalper line
	 * @param high
	 *            the storage for the high values
	 * @param middler
	 *            the storage for the middler values
	 * @param low
	 *            the storage for the low values
	 * @param scalper
	 *            the storage for the scalper values
	 */
	public void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final int factor, final Duplicable high,
			final Duplicable middler, final Duplicable low, final Duplicable scalper) {
		// Clears all outputs so that the loop below rebuilds them from scratch.
		high.clear();
		middler.clear();
		low.clear();
		scalper.clear();

		// Last index present in all three series, or -1 when any of them is empty.
		final int refInd = Math.min(Math.min(closes.length(), highs.length()), lows.length()) - 1;

		if (refInd < 0) return;
		// Runs from refInd down to 0 with partialData true. Example: lengths 5, 5 and 4 give
		// indices 3, 2, 1, 0.
		for (int ind = refInd; ind >= 0; ind--)
			compute(highs, lows, closes, period, factor, high, middler, low, scalper, ind, true);
	}

	public SscAlgo(String code) {
		// Names of the algorithms this one depends on.
		super(code, new String[] { "HHLL", "SMA", "ATR" });
	}

	/**
	 * The larger of the two, so 20 and 15 give 20.
	 */
	public final int getRequiredPoints(int period, int factor) {
		return Math.max(period, factor);
	}

	/**
	 * The larger of the two, so 20 and 15 give 20.
	 */
	public final int getSourceMinimumPoints(int period, int factor) {
		return Math.max(period, factor);
	}

}
