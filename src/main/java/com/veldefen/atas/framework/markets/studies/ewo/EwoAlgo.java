/*
 * Computes the EWO value at one offset as the short SMA minus the long SMA. It rebuilds a whole
 * series by walking the offsets from the oldest down to 0.
 */
package com.veldefen.atas.framework.markets.studies.ewo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EwoAlgo extends StudyAlgorithm {
	public static final int EWO_MIN_PERIOD = 5;
	public static final int EWO_MAX_PERIOD = 35;

	// Difference between the short and the long simple moving average
	private final double compute(DoubleSeries source, int shortPeriod, int longPeriod, int offset) {
		return StudyAlgorithm.SMA.compute(source, shortPeriod, offset) - StudyAlgorithm.SMA.compute(source, longPeriod, offset);
	}

	public final void compute(DoubleSeries source, int shortPeriod, int longPeriod, Duplicable main, int offset, boolean appendData) {
		// The guard uses the fixed 35-point minimum rather than the longPeriod argument. With 40
		// closes, offsets 0 to 5 pass, and any higher offset returns without writing.
		if (getSourceMinimumPoints() + offset > source.length()) {
			return;
		}

		final double value = compute(source, shortPeriod, longPeriod, offset);
		if (appendData) {
			main.append(value);
		} else {
			main.add(value);
		}
	}

	public final void compute(DoubleSeries source, int shortPeriod, int longPeriod, Duplicable main) {
		main.clear();

		// Starting at length minus longPeriod writes the oldest value first. With 40 closes and a
		// period of 35, six values are appended, for offsets 5 down to 0. With fewer closes than
		// longPeriod the loop does not run and main stays empty.
		for (int offset = source.length() - longPeriod; offset >= 0; offset--) {
			compute(source, shortPeriod, longPeriod, main, offset, true);
		}
	}

	public EwoAlgo(String code) {
		super(code, new String[] { "SMA" });
	}

	public final int getRequiredPoints() {
		return Math.max(EWO_MAX_PERIOD, EWO_MIN_PERIOD);
	}

	public final int getSourceMinimumPoints() {
		return Math.max(EWO_MAX_PERIOD, EWO_MIN_PERIOD);
	}
}
