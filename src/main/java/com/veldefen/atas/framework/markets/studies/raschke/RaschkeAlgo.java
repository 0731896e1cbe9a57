/*
 * Computes the Raschke value at one offset as the fast SMA of the closes minus the slow SMA, then
 * a signal SMA over those values, and the histogram as the difference between the two. The
 * full-series overload clears all three outputs and then calls the single-offset form for every
 * offset from the highest down to 0, with rebuild set.
 */
package com.veldefen.atas.framework.markets.studies.raschke;

import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class RaschkeAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries closes, final int fastPeriod, final int slowPeriod, final int signalPeriod, final Duplicable raschke, final Duplicable signal,
			final Duplicable histogram, final int fromIndex, final boolean rebuild) {
		// The closes must reach max(fast, slow) points beyond fromIndex. For example, with 20
		// closes and periods 3 and 10, offsets 19 to 11 return here (20 < 10 + 11), and offset 10
		// is the first computed (20 < 10 + 10 is false).
		if (closes.length() < getRequiredPoints(slowPeriod, fastPeriod) + fromIndex) {
			return;
		}
		/*
		 * Compute Raschke value
		 */
		final SmaAlgo smaAlgo = StudyAlgorithm.SMA;
		final double firstSMA = smaAlgo.compute(closes, fastPeriod, fromIndex);
		final double secondSMA = smaAlgo.compute(closes, slowPeriod, fromIndex);
		final double raschkeValue = firstSMA - secondSMA;
		// A NaN difference writes nothing, so the signal and histogram get no point for this
		// offset either.
		if (Double.isNaN(raschkeValue)) {
			return;
		}
		if (rebuild) {
			raschke.append(raschkeValue);
		} else {
			raschke.add(raschkeValue);
		}
		/*
		 * Compute signal
		 */
		smaAlgo.compute(raschke, signalPeriod, signal, 0, rebuild);
		// If either latest value is NaN, the histogram gets no point for this step.
		final double histogramValue = raschke.value() - signal.value();
		if (Double.isNaN(histogramValue)) {
			return;
		}
		if (rebuild) {
			histogram.append(histogramValue);
		} else {
			histogram.add(histogramValue);
		}
	}

	public final void compute(final DoubleSeries closes, final int fastPeriod, final int slowPeriod, final int signalPeriod, final Duplicable raschke, final Duplicable signal, final Duplicable histogram) {
		raschke.clear();
		signal.clear();
		histogram.clear();
		final int maxIndex = closes.length() - 1;
		if (maxIndex < 0) {
			return;
		}
		// Starting at maxIndex relies on the guard above to skip offsets that lack enough history.
		for (int index = maxIndex; index >= 0; index--) {
			compute(closes, fastPeriod, slowPeriod, signalPeriod, raschke, signal, histogram, index, true);
		}
	}

	public RaschkeAlgo(final String code) {
		super(code, new String[] { "SMA" });
	}

	public int getRequiredPoints(final int fastPeriod, final int slowPeriod) {
		return Math.max(fastPeriod, slowPeriod);
	}

	public final int getSourceMinimumPoints(final int fastPeriod, final int slowPeriod) {
		return Math.max(fastPeriod, slowPeriod);
	}

}
