/*
 * Computes triangular moving average bands. The middle line is the TMA of the closes. The upper
 * and lower bands sit 1.5 times the ATR of highs, lows and closes above and below it, over the
 * same period and index.
 */
package com.veldefen.atas.framework.markets.studies.tmab;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TmabAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final int period, final Duplicable upper, final Duplicable middle, final Duplicable lower, final int index, final boolean append) {
		// Needs 2*period-1 closes at or beyond index; with period 10 and index 0 that is 19
		// points.
		if (sourceCloses.length() < getSourceMinimumPoints(period) + index) {
			return;
		}
		final double middleValue = TMA.compute(sourceCloses, period, index);
		// A NaN middle writes nothing. Middle is stored before the bands, so a NaN band leaves
		// middle holding a value that upper and lower lack.
		if (Double.isNaN(middleValue)) {
			return;
		}
		if (append) {
			middle.append(middleValue);
		} else {
			middle.add(middleValue);
		}
		// For example, a middle of 100 and an ATR of 2 give an upper band of 103 and a lower band
		// of 97.
		final double upperValue = middleValue + 1.5 * ATR.compute(sourceCloses, sourceHighs, sourceLows, period, index);
		final double lowerValue = middleValue - 1.5 * ATR.compute(sourceCloses, sourceHighs, sourceLows, period, index);
		if (Double.isNaN(upperValue) || Double.isNaN(lowerValue)) {
			return;
		}
		if (append) {
			upper.append(upperValue);
			lower.append(lowerValue);
		} else {
			upper.add(upperValue);
			lower.add(lowerValue);
		}
	}

	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final int period, final Duplicable upper, final Duplicable middle, final Duplicable lower) {
		lower.clear();
		middle.clear();
		upper.clear();
		// Walks from the last index to 0, appending; indices that leave too few points fail the
		// length check and add nothing.
		for (int i = sourceCloses.length() - 1; i >= 0; i--) {
			compute(sourceHighs, sourceLows, sourceCloses, period, upper, middle, lower, i, true);
		}
	}

	public TmabAlgo(final String name) {
		super(name, new String[] { "TMA", "ATR" });
	}

	public final int getRequiredPoints(final int period) {
		return 2 * period - 1;
	}

	public final int getSourceMinimumPoints(final int period) {
		return 2 * period - 1;
	}

}
