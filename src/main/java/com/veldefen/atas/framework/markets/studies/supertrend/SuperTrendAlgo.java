/*
 * Computes SuperTrend one source offset at a time. Each step reads ATR and MPR, builds upper and
 * lower bands, and clamps them against the earlier band values. It then picks a trend flag of 1 or
 * 0 and writes the band on that side as the value. The second compute clears all four outputs and
 * replays the step across the whole history.
 */
package com.veldefen.atas.framework.markets.studies.supertrend;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class SuperTrendAlgo extends StudyAlgorithm {
	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final int period, final double multiplier, final Duplicable shortUpBand, final Duplicable longDownBand, final Duplicable trend,
			final Duplicable values, final int startPosition, final boolean update) {

		final int srcStart = startPosition;

		// The step returns quietly when highs or lows are shorter than period plus offset; for
		// example, period 10 at offset 5 needs at least 15 of each.
		if (Math.min(sourceHighs.length(), sourceLows.length()) < getSourceMinimumPoints(period, multiplier) + srcStart)
			return;

		final double atr = ATR.compute(sourceCloses, sourceHighs, sourceLows, period, srcStart);
		final double mpr = MPR.compute(sourceHighs, sourceLows, srcStart);

		// Example: atr 2, multiplier 3 and mpr 100 give a half-width of 6, so upValue is 106 and
		// downValue is 94.
		final double shortUpBandValue = atr * multiplier;
		double upValue = mpr + shortUpBandValue;
		double downValue = mpr - shortUpBandValue;
		final double trendValue;

		if (Double.isNaN(upValue) || Double.isNaN(downValue))
			return;

		if (update) {
			shortUpBand.append(shortUpBand.value());
			longDownBand.append(longDownBand.value());
			trend.append(trend.value());
			values.append(values.value());
		}

		final int shiftedIndex = startPosition + 1;

		// The upper band can only fall while the close at the next offset sits below the earlier
		// band: with an earlier band of 105 and an upValue of 106, the band becomes 105. The lower
		// band mirrors this with max.
		if (sourceCloses.valueAt(shiftedIndex) < shortUpBand.valueAt(1))
			upValue = Math.min(upValue, shortUpBand.valueAt(1));
		if (sourceCloses.valueAt(shiftedIndex) > longDownBand.valueAt(1))
			downValue = Math.max(downValue, longDownBand.valueAt(1));

		shortUpBand.add(upValue);
		longDownBand.add(downValue);

		// Trend is 1 above the upper band and 0 below the lower band. Otherwise it carries the
		// earlier flag, and it defaults to 1 when that flag is NaN.
		if (sourceCloses.valueAt(srcStart) > shortUpBand.valueAt(1))
			trendValue = 1;
		else if (sourceCloses.valueAt(srcStart) < longDownBand.valueAt(1))
			trendValue = 0;
		else if (!Double.isNaN(trend.valueAt(1)))
			trendValue = trend.valueAt(1);
		else
			trendValue = 1;

		final double value;

		if (trendValue == 1)
			value = downValue;
		else
			value = upValue;

		trend.add(trendValue);
		values.add(value);
	}

	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final int period, final double multiplier, final Duplicable shortUpBand, final Duplicable longDownBand, final Duplicable trend,
			final Duplicable values) {
		shortUpBand.clear();
		longDownBand.clear();
		trend.clear();
		values.clear();

		final int srcEnd = Math.min(sourceHighs.length(), Math.min(sourceLows.length(), sourceCloses.length())) - getRequiredPoints(period, multiplier);

		if (srcEnd < 0)
			return;

		// Offsets run from srcEnd down to 0, the offset updateData also uses. For example, 30 bars
		// with period 10 give srcEnd 20 and 21 steps.
		for (int srcStart = srcEnd; srcStart >= 0; srcStart--)
			compute(sourceHighs, sourceLows, sourceCloses, period, multiplier, shortUpBand, longDownBand, trend, values, srcStart, true);
	}

	public SuperTrendAlgo(final String code) {
		super(code, new String[] { "ATR", "MPR" });
	}

	public final int getRequiredPoints(final int period, final double multiplier) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period, final double multiplier) {
		return period;
	}
}
