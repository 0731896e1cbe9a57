/*
 * Computes RAVI at one offset of the closes. Exponential averages over the short and long cycles
 * are written into the two working series. The main value is then 100 times their absolute
 * difference divided by the long average. The full-series overload clears all three series and
 * calls the single-offset form from the oldest offset with enough data down to 0.
 */
package com.veldefen.atas.framework.markets.studies.ravi;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class RaviAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries closes, final int shortCycle, final int longCycle, final Duplicable tempMaeFirst, final Duplicable tempMaeSecond, final Duplicable main,
			final int fromIndex, final boolean rebuild) {

		if (closes.length() < fromIndex + getRequiredPoints(shortCycle, longCycle)) {
			return;
		}
		/*
		 * Compute Moving Average Exponentials
		 */
		final EmaAlgo EMA = StudyAlgorithm.EMA;
		// The smoothing factor is 2 / (cycle + 1). A cycle of 13 gives 2/14, about 0.143, and a
		// cycle of 25 gives 2/26, about 0.077.
		EMA.compute(closes, shortCycle, 2.0 / (shortCycle + 1), tempMaeFirst, fromIndex, rebuild);
		EMA.compute(closes, longCycle, 2.0 / (longCycle + 1), tempMaeSecond, fromIndex, rebuild);
		// For example, a short EMA of 102 and a long EMA of 100 give 100 * 2 / 100 = 2.0. A long
		// EMA of exactly 0 yields 0 instead of a division by zero.
		final double raviValue = (tempMaeSecond.value() == 0.0 ? 0.0 : 100.0 * (Math.abs(tempMaeFirst.value() - tempMaeSecond.value()) / tempMaeSecond.value()));
		// A NaN result leaves main without a point for this offset.
		if (Double.isNaN(raviValue)) {
			return;
		}
		if (rebuild) {
			main.append(raviValue);
		} else {
			main.add(raviValue);
		}
	}

	public final void compute(final DoubleSeries closes, final int shortCycle, final int longCycle, final Duplicable tempMaeFirst, final Duplicable tempMaeSecond, final Duplicable main) {

		tempMaeFirst.clear();
		tempMaeSecond.clear();
		main.clear();
		// Example: 30 closes with cycles 13 and 25 start at offset 5 and run down to 0.
		final int startIndex = closes.length() - getRequiredPoints(shortCycle, longCycle);
		if (startIndex < 0) {
			return;
		}
		// Each pass writes with rebuild set, in the same way the single-offset form would during a
		// rebuild.
		for (int index = startIndex; index >= 0; index--) {
			compute(closes, shortCycle, longCycle, tempMaeFirst, tempMaeSecond, main, index, true);
		}
	}

	public RaviAlgo(final String code) {
		super(code, new String[] { "EMA" });
	}

	public int getRequiredPoints(final int shortCycle, final int longCycle) {
		return Math.max(shortCycle, longCycle);
	}

	public final int getSourceMinimumPoints(final int shortCycle, final int longCycle) {
		return Math.max(shortCycle, longCycle);
	}

}
