/*
 * Computes the blended average in two passes: an exponential average of the source, then an
 * exponential average of that first average, combined using V_FACTOR as the weight. The full
 * compute clears all three series and walks each index from the end down to 0, appending one value
 * per step. The indexed compute does a single step and also serves incremental updates.
 */
package com.veldefen.atas.framework.markets.studies.gdema;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class GdemaAlgo extends StudyAlgorithm {

	public static final double V_FACTOR = 0.7;

	/**
	 * Instantiates the algorithm.
	 *
	 * @param code the code
	 */
	public GdemaAlgo(String code) {
		super(code, new String[]{"EMA"});
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		// For period 10 this is 19 points.
		return (2 * period) - 1;
	}

	public final void compute(final DoubleSeries source, final int period, Duplicable tempMaeOne, Duplicable tempMaeTwo, final Duplicable result, final int index, final boolean forward) {
		if ((index + getRequiredPoints(period)) > source.length()) {
			return;
		}
		// For period 10 the smoothing is 2/11, about 0.182.
		final double smoothing = 2.0 / (period + 1);
		EMA.compute(source, period, smoothing, tempMaeOne, index, forward);
		if (tempMaeOne.length() < period) {
			return;
		}
		EMA.compute(tempMaeOne, period, smoothing, tempMaeTwo,0, forward);
		// With averages 100 and 98 this gives 100 * 1.7 - 98 * 0.7 = 101.4.
		final double value = tempMaeOne.value() * (1 + V_FACTOR) - tempMaeTwo.value() * V_FACTOR;
		if (Double.isNaN(value)) {
			return;
		}
		if (forward) {
			result.append(value);
		} else {
			result.add(value);
		}
	}

	public final void compute(final DoubleSeries source, final int period, Duplicable tempMaeOne, Duplicable tempMaeTwo, final Duplicable result) {
		result.clear();
		tempMaeOne.clear();
		tempMaeTwo.clear();
		int index = source.length() - getRequiredPoints(period);
		if (index < 0) {
			return;
		}
		while (index >= 0) {
			compute(source, period, tempMaeOne, tempMaeTwo, result, index, true);
			index--;
		}
	}

}
