package com.veldefen.atas.framework.markets.studies.adxr;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * ADXR: the average of the current ADX and the ADX period bars earlier.
 */
public class AdxrAlgo extends StudyAlgorithm {

	/**
	 * @param closes
	 * @param highs
	 * @param lows
	 * @param period
	 * @param smthPeriod
	 * @param tr
	 * @param plusDmi
	 * @param minusDmi
	 * @param plusDi
	 * @param minusDi
	 * @param dx
	 * @param adx
	 * @param main
	 * @param startIdx
	 * @param isNewBar
	 */
	public final void compute(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final int period, final int smthPeriod,
			final Duplicable tr, final Duplicable plusDmi, final Duplicable minusDmi, final Duplicable plusDi, final Duplicable minusDi, final Duplicable dx,
			final Duplicable adx, final Duplicable main, final int startIdx, final boolean isNewBar) {
		final int requiredPoints = getRequiredPoints(period, smthPeriod);
		final int sourcePoints = Math.min(Math.min(closes.length(), highs.length()), lows.length());
		if (startIdx + requiredPoints <= sourcePoints) {
			// ADX advances on every call, so the adx history builds up before the first ADXR
			// value.
			StudyAlgorithm.ADX.compute(closes, highs, lows, period, smthPeriod, tr, plusDmi, minusDmi, plusDi, minusDi, dx, adx, startIdx, isNewBar);

			// After an append, adx must hold at least period entries. On an update, the last entry
			// is replaced, so one more is needed.
			if (isNewBar) {
				if (adx.length() < period)
					return;
			} else {
				if (adx.length() < (period + 1))
					return;
			}
			
			// Needs 2*period+1 points. Example: period 14 with 40 points: ADX starts at startIdx
			// 25 and ADXR at 11. There adx has 15 entries, so valueAt(14) exists.
			if (startIdx + getSourceMinimumPoints(period, smthPeriod) <= sourcePoints) {
				final double mainValue = (adx.value() + adx.valueAt(period)) / 2d;
				if (isNewBar) {
					main.append(mainValue);
				} else {
					main.add(mainValue);
				}
			}
		}
	}

	/**
	 * @param closes
	 * @param highs
	 * @param lows
	 * @param dxPeriod
	 * @param smthPeriod
	 * @param tr
	 * @param plusDmi
	 * @param minusDmi
	 * @param plusDi
	 * @param minusDi
	 * @param dx
	 * @param adx
	 * @param main The result series with calculated ADXR values
	 */
	public final void compute(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final int dxPeriod, final int smthPeriod, final Duplicable tr, final Duplicable plusDmi, final Duplicable minusDmi, final Duplicable plusDi, final Duplicable minusDi, final Duplicable dx, final Duplicable adx,
			final Duplicable main) {
		// With fewer than period points, nothing is cleared and the series keep their old values.
		int currentSourceIndex = Math.min(Math.min(closes.length(), highs.length()), lows.length()) - getRequiredPoints(dxPeriod, smthPeriod);
		if (currentSourceIndex >= 0) {
			main.clear();
			tr.clear();
			adx.clear();
			dx.clear();
			minusDi.clear();
			plusDi.clear();
			minusDmi.clear();
			plusDmi.clear();
			
			// Runs from the oldest usable index down to 0, the newest.
			while (currentSourceIndex >= 0) {
				compute(closes, highs, lows, dxPeriod, smthPeriod, tr, plusDmi, minusDmi, plusDi, minusDi, dx, adx, main, currentSourceIndex, true);
				currentSourceIndex--;
			}
		}
	}

	public AdxrAlgo(final String code) {
		// Declares ADX as the algorithm this one depends on.
		super(code, new String[] { "ADX" });
	}

	public final int getRequiredPoints(final int period, final int smthPeriod) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period, final int smthPeriod) {
		// Example: period 14 needs 29 points.
		return 2 * period + 1;
	}

}
