/*
 * Computes P-Bands points. For one index it shifts each of the next period highs and lows by its
 * SLOPE value times its distance, keeps the highest and lowest, and stores their midpoint as the
 * average. The single-index compute either appends or adds its three results. The full compute
 * clears all five series and walks from the highest index down to 0.
 */
package com.veldefen.atas.framework.markets.studies.pbands;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PBandsAlgo extends StudyAlgorithm {
	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final Duplicable slopeHigh, final Duplicable slopeLow, final Duplicable upper, final Duplicable lower,
			final Duplicable average, final int index, final boolean updated) {
		// Needs period + 1 values starting at index; e.g. period 14 with 20 source values computes
		// indices 0 to 5 and returns at 6 or above.
		if ((index + getRequiredPoints(period)) > sourceHighs.length()) {
			return;
		}
		double high = sourceHighs.valueAt(index);
		double low = sourceLows.valueAt(index);
		SLOPE.compute(sourceHighs, period, slopeHigh, index + 1, updated);
		SLOPE.compute(sourceLows, period, slopeLow, index + 1, updated);
		for (int i = 1; i <= period; i++) {
			// Value index+i is shifted by slope*i; e.g. a high of 100 at i = 3 with slope 0.5
			// projects to 101.5.
			double y1 = sourceHighs.valueAt(index + i) + (slopeHigh.valueAt(0) * i);
			high = Math.max(high, y1);
			double y2 = sourceLows.valueAt(index + i) + (i * slopeLow.valueAt(0));
			low = Math.min(low, y2);
		}

		if (updated) {
			upper.append(high);
			lower.append(low);
			average.append((high + low) / 2);
		} else {
			upper.add(high);
			lower.add(low);
			average.add((high + low) / 2);
		}
	}

	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final Duplicable slopeHigh, final Duplicable slopeLow, final Duplicable upper, final Duplicable lower,
			final Duplicable average) {
		slopeHigh.clear();
		slopeLow.clear();
		upper.clear();
		lower.clear();
		average.clear();

		int index = Math.min(sourceHighs.length(), sourceLows.length()) - 1;

		if (index < 0) {
			return;
		}

		while (index >= 0) {
			compute(sourceHighs, sourceLows, period, slopeHigh, slopeLow, upper, lower, average, index, true);
			index--;
		}

	}

	public PBandsAlgo(final String Code) {
		super(Code, new String[] {
				"SLOPE",
				"SLOPE"
		});
	}

	public int getRequiredPoints(final int period) {
		return period + 1;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period + 1;
	}
}
