/*
 * Computes pivot levels for one parent bar from a coarser source bar chosen by time stamp, and
 * writes r2, r1, pivot, s1 and s2 together; the full compute clears them and walks every index.
 */
package com.veldefen.atas.framework.markets.studies.pivotpoint;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PivotPointAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries timeStamps, final DoubleSeries highs, final DoubleSeries lows,
			final DoubleSeries closes, final DoubleSeries srcTimeStamps, final Duplicable r2, final Duplicable r1,
			final Duplicable pivot, final Duplicable s1, final Duplicable s2, final int index, final boolean newValues) {
		final double currentTs = timeStamps.getValue(index);
		if (Double.isNaN(currentTs)) {
			return;
		}
		int srcIndex;
		double ts = 0.0D;
		// Searches from index 0 for the first source bar at or before the current time stamp, so
		// it expects source time stamps to get older as the index grows; a NaN time stamp ends the
		// computation.
		for (srcIndex = 0; srcIndex < srcTimeStamps.length(); srcIndex++) {
			ts = srcTimeStamps.getValue(srcIndex);
			if (Double.isNaN(ts)) {
				return;
			}
			if (ts <= currentTs) {
				break;
			}
		}
		// no source bar at or before the current time stamp
		if (srcIndex >= srcTimeStamps.length()) {
			return;
		}
		// Moves one step further in index order, to the source bar after the match, and takes its
		// high, low and close.
		srcIndex++;
		final double sourceHigh = highs.getValue(srcIndex);
		final double sourceLow = lows.getValue(srcIndex);
		final double sourceClose = closes.getValue(srcIndex);
		if (Double.isNaN(sourceClose)) {
			return;
		}
		// For high 110, low 90 and close 100: p = 100, range = 20, r2 = 120, r1 = 110, s1 = 90, s2
		// = 80.
		final double p = (sourceHigh + sourceLow + sourceClose) / 3d;
		final double range = sourceHigh - sourceLow;
		final double r2Value = p + range;
		final double r1Value = 2d * p - sourceLow;
		final double s1Value = 2d * p - sourceHigh;
		final double s2Value = p - range;
		if (newValues) {
			r2.append(r2Value);
			r1.append(r1Value);
			pivot.append(p);
			s1.append(s1Value);
			s2.append(s2Value);
		} else {
			r2.add(r2Value);
			r1.add(r1Value);
			pivot.add(p);
			s1.add(s1Value);
			s2.add(s2Value);
		}
	}

	public final void compute(final DoubleSeries timeStamps, final DoubleSeries highs, final DoubleSeries lows,
			final DoubleSeries closes, final DoubleSeries srcTimeStamps, final Duplicable r2, final Duplicable r1,
			final Duplicable pivot, final Duplicable s1, final Duplicable s2) {
		r2.clear();
		r1.clear();
		pivot.clear();
		s1.clear();
		s2.clear();
		// getRequiredPoints is 1, so this starts at the last index and goes down to 0; an empty
		// timeStamps series leaves the outputs cleared.
		int index = timeStamps.length() - getRequiredPoints();
		if (index < 0) {
			return;
		}
		while (index >= 0) {
			compute(timeStamps, highs, lows, closes, srcTimeStamps, r2, r1, pivot, s1, s2, index--, true);
		}
	}

	public final int getRequiredPoints() {
		return getSourceMinimumPoints();
	}

	public final int getSourceMinimumPoints() {
		return 1;
	}

	public PivotPointAlgo(final String formula) {
		super(formula);
	}

}
