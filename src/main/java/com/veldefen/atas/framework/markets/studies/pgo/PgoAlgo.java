/*
 * Computes each output value as the close minus its simple moving average over the period, divided
 * by an exponential moving average of the true range, using the TR, EMA and SMA algorithms named
 * in the constructor.
 */
package com.veldefen.atas.framework.markets.studies.pgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PgoAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period,
			final Duplicable tr, final Duplicable ema, final Duplicable main, final int index, final boolean newValues) {
		// Skips an index beyond the length of the shortest input.
		if (Math.min(Math.min(closes.length(), highs.length()), lows.length()) < index) {
			return;
		}
		TR.compute(closes, highs, lows, tr, index, newValues);
		if (tr.length() < getSourceMinimumPoints(period)) {
			return;
		}
		// Smoothing factor is 2 / (period + 1); for period 14 that is 2 / 15, about 0.133.
		EMA.compute(tr, period, 2 / (double) (period + 1), ema, 0, newValues);
		final double sma = SMA.compute(closes, period, index);
		final double value = (closes.getValue(index) - sma) / ema.value();
		// A NaN result, for example from a missing input or 0 / 0, adds nothing to main.
		if (Double.isNaN(value)) {
			return;
		}
		if (newValues) {
			main.append(value);
		} else {
			main.add(value);
		}
	}

	public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period,
			final Duplicable tr, final Duplicable ema, final Duplicable main) {
		tr.clear();
		ema.clear();
		main.clear();
		// Walks from the last index common to all three inputs down to 0, appending each result;
		// if any input is empty, index is -1 and the outputs stay cleared.
		int index = Math.min(Math.min(closes.length(), highs.length()), lows.length()) - 1;
		if (index < 0) {
			return;
		}
		while (index >= 0) {
			compute(highs, lows, closes, period, tr, ema, main, index--, true);
		}
	}

	public int getRequiredPoints(final int period) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period;
	}

	public PgoAlgo(final String formula) {
		super(formula, new String[] { "TR", "EMA", "SMA" });
	}

}
