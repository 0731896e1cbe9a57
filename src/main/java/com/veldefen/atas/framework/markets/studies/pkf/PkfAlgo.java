/*
 * Computes the percent K and percent D oscillator. K places a bar's close within the span between
 * the lowest low and highest high over period bars, and D smooths K with the chosen moving
 * average. The eight-argument compute rebuilds both series from scratch, while the ten-argument
 * compute adds the value for a single bar and lets the moving average update D the same way. Both
 * rely on the per-bar compute for K.
 */
package com.veldefen.atas.framework.markets.studies.pkf;

import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PkfAlgo extends StudyAlgorithm
{

	public PkfAlgo(String code)
	{
		// The five names are the same moving averages, in the same order, that PkfProperty offers
		// for smaAlgo.
		super(code, new String[] { "SMA", "EMA", "TMA", "WMA", "WSMA" });
	}

	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, int smaPeriod,
			MvgAlgo smaAlgo, Duplicable percentK, Duplicable percentD, int bar, boolean append)
	{
		// Nothing is written when the shortest of the three inputs holds fewer than bar + period
		// points; e.g. bar 0 with period 14 needs 14 points. Unlike the full rebuild, a NaN K
		// value is still stored here.
		int minimumPoints = bar + getRequiredPoints(period, smaPeriod, smaAlgo);

		final int quotesSize = Math.min(Math.min(highs.length(), lows.length()), closes.length());
		if (minimumPoints > quotesSize)
			return;

		double k = compute(highs, lows, closes, period, bar);
		if (append)
			percentK.append(k);
		else
			percentK.add(k);

		// percentD
		smaAlgo.compute(percentK, smaPeriod, percentD, 0, append);

	}

	public final double compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, int ix)
	{
		double close = closes.valueAt(ix);
		double min = computeMin(lows, period, ix);
		double max = computeMax(highs, period, ix);

		if (Double.isNaN(min) || Double.isNaN(max) || Double.isNaN(close))
			return Double.NaN;
		else
		{
			double diff = max - min;
			// A flat range, where max equals min, would divide by zero, so the midpoint 50 is
			// returned instead. Otherwise, close 105 with min 100 and max 110 gives 100 * 5 / 10 =
			// 50, and close 110 gives 100.
			if (diff == 0)
				return 50;
			return 100 * ((close - min) / diff);
		}

	}

	public final void compute(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, int smaPeriod,
			MvgAlgo smaAlgo, Duplicable percentK, Duplicable percentD)
	{
		percentK.clear();
		percentD.clear();

		final int count = Math.min(highs.length(), Math.min(lows.length(), closes.length()));
		// Starts at the last index that has period points at or after it. E.g. 20 points with
		// period 14 starts at 6, computes indices 6 down to 0, and appends them in that order; a
		// negative start leaves both outputs cleared.
		int ix = count - getRequiredPoints(period, smaPeriod, smaAlgo);
		if (ix < 0)
			return;

		for (; ix >= 0; ix--)
		{
			double k = compute(highs, lows, closes, period, ix);
			// NaN values are skipped, so percentK can hold fewer values than the indices visited.
			if (!Double.isNaN(k))
				percentK.append(k);
		}

		smaAlgo.compute(percentK, smaPeriod, percentD);
	}

	public final int getRequiredPoints(int period, int smaPeriod, MvgAlgo smaAlgo)
	{
		return period;
	}

	public final int getSourceMinimumPoints(int period, int smaPeriod, MvgAlgo smaAlgo)
	{
		// K needs period points for its first value and one more point for each further value, and
		// the moving average needs its own minimum count of K values. So period 14 with an average
		// needing 3 values gives 14 + 3 - 1 = 16 points.
		return period + smaAlgo.getSourceMinimumPoints(smaPeriod) - 1;
	}
}
