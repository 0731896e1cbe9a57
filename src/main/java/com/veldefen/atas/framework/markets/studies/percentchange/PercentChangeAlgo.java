/*
 * Computes the percent change of each close against the close period indices further along the
 * series, for one index or for the whole series.
 */
package com.veldefen.atas.framework.markets.studies.percentchange;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PercentChangeAlgo extends StudyAlgorithm {
	private final double compute(final DoubleSeries sourceCloses, final int period, final int index) {
		double close = sourceCloses.valueAt(index);
		double prevClose = sourceCloses.valueAt(index + period);
		// E.g. close 105 with prevClose 100 gives 5.0; a prevClose of 0 yields infinity or NaN.
		return (close - prevClose) * 100 / prevClose;
	}

	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable main, final int index, final boolean updated) {
		if ((index + this.getSourceMinimumPoints(period)) > sourceCloses.length()) {
			return;
		}
		final double value = this.compute(sourceCloses, period, index);
		// NaN results, from NaN inputs or 0/0, are dropped without storing anything.
		if (Double.isNaN(value)) {
			return;
		}
		if (updated) {
			main.append(value);
		} else {
			main.add(value);
		}
	}

	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable main) {
		main.clear();
		// Starts at the highest index that has period + 1 values; e.g. 15 closes with period 10
		// computes indices 4 down to 0.
		int index = sourceCloses.length() - getRequiredPoints(period);

		if (index < 0) {
			return;
		}
		while (index >= 0) {
			this.compute(sourceCloses, period, main, index--, true);
		}
	}

	public PercentChangeAlgo(final String Code) {
		super(Code);
	}

	public final int getRequiredPoints(final int period) {
		return period + 1;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period + 1;
	}
}
