/*
 * Computes ADX from close, high and low series. It first runs the DMI algorithm into caller-owned
 * work series, then turns the +DI and -DI values that DMI leaves into DX, and smooths DX into
 * main. The full overload clears everything and replays the incremental overload from the oldest
 * usable start index down to 0. Rebuilds and live updates therefore share one per-bar formula.
 */
package com.veldefen.atas.framework.markets.studies.adx;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Stateless apart from its code; every series it reads or writes is passed in by the caller.
 */
public class AdxAlgo extends StudyAlgorithm {

	/**
	 * @param closes
	 * @param highs
	 * @param lows
	 * @param dxPeriod
	 * @param smthPeriod
	 * @param tr
	 * @param minusDmi
	 * @param plusDmi
	 * @param minusDi
	 * @param plusDi
	 * @param dx
	 * @param main
	 * @param startIdx
	 * @param isNewBar
	 */
	public final void compute(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final int dxPeriod, final int smthPeriod,
			final Duplicable tr, final Duplicable minusDmi, final Duplicable plusDmi, final Duplicable minusDi, final Duplicable plusDi, final Duplicable dx,
			final Duplicable main, final int startIdx, final boolean isNewBar) {
		// Only dxPeriod counts; smthPeriod is ignored by both point-count helpers.
		final int requiredPoints = getRequiredPoints(dxPeriod, smthPeriod);
		final int sourcePoints = Math.min(Math.min(closes.length(), highs.length()), lows.length());
		if (startIdx + requiredPoints <= sourcePoints) {
			// With exactly dxPeriod points at this start index, only DMI runs, because DX and main
			// need one extra point. Example: 20 points, dxPeriod 14, startIdx 6 gives 20 ≤ 20 but
			// 21 > 20, so DMI only.
			if (startIdx + getSourceMinimumPoints(dxPeriod, smthPeriod) > sourcePoints) {
				StudyAlgorithm.DMI.compute(closes, highs, lows, dxPeriod, tr, minusDmi, plusDmi, minusDi, plusDi, startIdx, isNewBar);
			} else {
				StudyAlgorithm.DMI.compute(closes, highs, lows, dxPeriod, tr, minusDmi, plusDmi, minusDi, plusDi, startIdx, isNewBar);

				final double plusDiValue = plusDi.value();
				final double minusDiValue = minusDi.value();
				final double diSum = plusDiValue + minusDiValue;
				// DX is 100·|+DI − -DI| / (+DI + -DI), and it is 0 when both are 0. Example: +DI
				// 30 and -DI 10 give 100·20/40 = 50.
				final double dxValue = diSum == 0d ? 0d : 100d * Math.abs(plusDiValue - minusDiValue) / diSum;
				if (isNewBar) {
					dx.append(dxValue);
				} else {
					dx.add(dxValue);
				}

				// On a new bar, the last stored main value is the previous one. Otherwise the
				// entry one position back is read.
				final double mainPrev = isNewBar ? main.value() : main.valueAt(1);
				// Wilder-style smoothing that treats a NaN previous value as 0. Example: prev 20,
				// DX 34, smthPeriod 14 gives (20·13 + 34)/14 = 21.
				final double mainValue = ((Double.isNaN(mainPrev) ? 0d : mainPrev) * (smthPeriod - 1) + dxValue) / smthPeriod;
				if (isNewBar) {
					main.append(mainValue);
				} else {
					main.add(mainValue);
				}
			}
		}
	}

	public final void compute(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final int dxPeriod, final int smthPeriod,
			final Duplicable tr, final Duplicable minusDmi, final Duplicable plusDmi, final Duplicable minusDi, final Duplicable plusDi, final Duplicable dx,
			final Duplicable main) {
		// All seven series are cleared before the length check, so input that is too short leaves
		// them empty.
		tr.clear();
		minusDmi.clear();
		plusDmi.clear();
		minusDi.clear();
		plusDi.clear();
		dx.clear();
		main.clear();

		// Starts at the oldest index that still has dxPeriod points and walks to 0. With 20 points
		// and dxPeriod 14, that is indices 6 down to 0: seven DMI steps and six DX and main
		// values.
		int currentSourceIndex = Math.min(Math.min(closes.length(), highs.length()), lows.length()) - getRequiredPoints(dxPeriod, smthPeriod);
		if (currentSourceIndex >= 0) {
			while (currentSourceIndex >= 0) {
				compute(closes, highs, lows, dxPeriod, smthPeriod, tr, minusDmi, plusDmi, minusDi, plusDi, dx, main, currentSourceIndex, true);
				currentSourceIndex--;
			}

		}
	}

	/**
	 * Instantiates a new adx algo.
	 */
	public AdxAlgo(final String code) {
		// Declares DMI as the algorithm this one depends on.
		super(code, new String[] { "DMI" });
	}

	public final int getRequiredPoints(final int dxPeriod, final int smthPeriod) {
		return dxPeriod;
	}

	public final int getSourceMinimumPoints(final int dxPeriod, final int smthPeriod) {
		return dxPeriod + 1;
	}

}
