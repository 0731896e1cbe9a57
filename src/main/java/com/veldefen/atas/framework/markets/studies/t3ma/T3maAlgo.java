/*
 * Computes a T3 moving average by chaining six EMA.compute passes. The first pass runs over the
 * closes, and each later pass runs over the output of the one before. The third to sixth passes
 * are then blended with weights built from volumeFactor. The second compute clears every series
 * and replays the step from srcEnd down to 0.
 */
package com.veldefen.atas.framework.markets.studies.t3ma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class T3maAlgo extends StudyAlgorithm {
	public final void compute(final DoubleSeries sourceCloses, final int period, final double volumeFactor, final Duplicable maeFirst, final Duplicable maeSecond, final Duplicable maeThird, final Duplicable maeFourth,
			final Duplicable maeFifth, final Duplicable maeSixth, final Duplicable main, final int startPosition, final boolean update) {

		final int srcStart = startPosition;

		// The step skips an offset when there are fewer closes than offset plus period; for
		// example, offset 5 with period 10 needs 15.
		if (sourceCloses.length() < srcStart + getRequiredPoints(period, period, period))
			return;

		EMA.compute(sourceCloses, period, volumeFactor, maeFirst, srcStart, update);
		// Each later pass reads its input from offset 0, not from srcStart.
		EMA.compute(maeFirst, period, volumeFactor, maeSecond, 0, update);
		EMA.compute(maeSecond, period, volumeFactor, maeThird, 0, update);
		EMA.compute(maeThird, period, volumeFactor, maeFourth, 0, update);
		EMA.compute(maeFourth, period, volumeFactor, maeFifth, 0, update);
		EMA.compute(maeFifth, period, volumeFactor, maeSixth, 0, update);

		// Weights with v = 0.7: pow3VolumeFactor is v³ = 0.343, pow2VolumeFactor holds 3v² = 1.47,
		// and pow3VolumeFactor2 holds 3v³ = 1.029. This gives -0.343, 2.499, -6.069 and 4.913 for
		// the sixth to third passes, and the four weights sum to 1 for any v.
		final double pow3VolumeFactor = volumeFactor * volumeFactor * volumeFactor;
		final double value0 = -pow3VolumeFactor * maeSixth.value();

		final double value1 = 3 * volumeFactor;
		final double pow2VolumeFactor = value1 * volumeFactor;
		final double pow3VolumeFactor2 = pow2VolumeFactor * volumeFactor;
		final double value1Result = (pow2VolumeFactor + pow3VolumeFactor2) * maeFifth.value();

		final double value2Result = (-6 * volumeFactor * volumeFactor - value1 - pow3VolumeFactor2) * maeFourth.value();
		final double value3Result = (value1 + 1 + pow3VolumeFactor + pow2VolumeFactor) * maeThird.value();
		final double value = value0 + value1Result + value2Result + value3Result;

		if (Double.isNaN(value))
			return;

		if (update)
			main.append(value);
		else
			main.add(value);
	}

	public final void compute(final DoubleSeries sourceCloses, final int period, final double volumeFactor, final Duplicable maeFirst, final Duplicable maeSecond, final Duplicable maeThird, final Duplicable maeFourth,
			final Duplicable maeFifth, final Duplicable maeSixth, final Duplicable main) {

		main.clear();
		maeFirst.clear();
		maeSecond.clear();
		maeThird.clear();
		maeFourth.clear();
		maeFifth.clear();
		maeSixth.clear();

		// Example: 50 closes with period 10 give srcEnd 40, so the step runs for offsets 40 down
		// to 0.
		final int srcEnd = sourceCloses.length() - getRequiredPoints(period, period, period);

		if (srcEnd < 0)
			return;

		for (int srcStart = srcEnd; srcStart >= 0; srcStart--)
			compute(sourceCloses, period, volumeFactor, maeFirst, maeSecond, maeThird, maeFourth, maeFifth, maeSixth, main, srcStart, true);
	}

	public T3maAlgo(final String code) {
		super(code, new String[] { "EMA" });
	}

	public final int getRequiredPoints(final int period, final int range1, final int range2) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period) {
		// Period 10 gives 9 * 6 + 1 = 55. The compute guards use getRequiredPoints instead, which
		// returns the period.
		return (period - 1) * 6 + 1;
	}
}
