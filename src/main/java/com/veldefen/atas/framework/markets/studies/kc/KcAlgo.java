/*
 * Computes three channel lines from high, low and close series over a period, using the SMA and
 * ATR algorithms. The per-index compute checks that enough source points exist, then writes one
 * value to each line through append or add. The full compute clears the lines and walks from the
 * largest usable index down to 0, always appending.
 */
package com.veldefen.atas.framework.markets.studies.kc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class KcAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs,
		final DoubleSeries sourceLows, final int period, final Duplicable kcMiddleLine,
		final Duplicable kcUpperLine, final Duplicable kcLowerLine, final int index, final boolean compress) {

		final int sourceMinimumPoints = getSourceMinimumPoints(period);

		// The shortest of the three inputs bounds every index, so inputs of uneven length only
		// shorten the output.
		final int sourceAvalailableDataPoints = Math.min(
			sourceCloses.length(),
			Math.min(sourceHighs.length(), sourceLows.length()));

		// Needs period points starting at index: with 12 points and period 10, index 2 passes (10
		// + 2 = 12) while index 3 returns without writing anything.
		if(sourceMinimumPoints + index > sourceAvalailableDataPoints) {
			return;
		}

		// middle line is the average of the SMAs of highs, lows and closes; bands are 1.5 ATR away
		final double kcMiddleVal = (SMA.compute(sourceHighs, period, index) +
			SMA.compute(sourceLows, period, index) + SMA.compute(sourceCloses, period, index)) / 3.0;
		final double kcUpperVal = kcMiddleVal + ATR.compute(sourceCloses, sourceHighs, sourceLows, period, index) * 1.5;
		final double kcLowerVal = kcMiddleVal - ATR.compute(sourceCloses, sourceHighs, sourceLows, period, index) * 1.5;


		// The caller picks the mode; the full pass always passes true.
		if(compress) {
			kcMiddleLine.append(kcMiddleVal);
			kcUpperLine.append(kcUpperVal);
			kcLowerLine.append(kcLowerVal);
		} else {
			kcMiddleLine.add(kcMiddleVal);
			kcUpperLine.add(kcUpperVal);
			kcLowerLine.add(kcLowerVal);
		}
	}

	public final void compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs,
		final DoubleSeries sourceLows, final int period, final Duplicable kcMiddleLine,
		final Duplicable kcUpperLine, final Duplicable kcLowerLine) {

		// init data
		kcMiddleLine.clear();
		kcUpperLine.clear();
		kcLowerLine.clear();

		final int sourceAvalailableDataPoints = Math.min(
			sourceCloses.length(),
			Math.min(sourceHighs.length(), sourceLows.length()));

		// calc first index
		int index = sourceAvalailableDataPoints - getRequiredPoints(period) ;

		if(index < 0) {
			return; // no points available for algo
		}

		// calc values
		while(index >= 0) {
			compute(sourceCloses, sourceHighs, sourceLows, period, kcMiddleLine, kcUpperLine, kcLowerLine, index, true);
			--index;
		}
	}

	public KcAlgo(final String uid) {
		super(uid, new String[] {"SMA","ATR"});
	}

	/**
	 * Both methods return period, which keeps the first index of the full pass in step with the
	 * guard in the per-index compute.
	 */
	public final int getRequiredPoints(final int period) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period;
	}

}
