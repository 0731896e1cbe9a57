/*
 * Computes cc and trigger from closes, where index 0 is the newest bar and larger indexes are
 * older. The batch overload clears both outputs and walks from the oldest usable index down to 0,
 * so each step can read the cc values appended before it.
 */
package com.veldefen.atas.framework.markets.studies.cc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

@SuppressWarnings({ "unused", "boxing" })
public class CcAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries sourceCloses, final double alpha, final int period, final Duplicable cc, final Duplicable emaCC, final int index, final boolean newBar) {
		// Three closes are needed from index on; with 10 closes the oldest allowed index is 7.
		if (((index + getRequiredPoints(alpha, period)) > sourceCloses.length())) {
			return;
		}
		double value;
		final double a = 1.0 - 0.5 * alpha;
		// With 10 closes and period 7 this holds for every index above 0, so only index 0 uses the
		// recursive form; closes 10, 12, 11 give (10 - 24 + 11) / 4 = -0.75.
		if (index > (sourceCloses.length() - period - getRequiredPoints(alpha, period))) {
			value = (sourceCloses.valueAt(index) - 2 * sourceCloses.valueAt(index + 1) + sourceCloses.valueAt(index + 2)) / 4;
		}
		else {
			// With alpha 0.07, a squared is 0.931225 and the cc weights are 1.86 and 0.8649; when
			// newBar is false the current bar sits at 0, so the two prior values shift to 1 and 2.
			value = a * a * (computeSmooth(sourceCloses, index) - 2 * computeSmooth(sourceCloses, index + 1) + computeSmooth(sourceCloses, index + 2)) + 2 * (1 - alpha) * cc.valueAt(newBar ? 0 : 1) - (1 - alpha) * (1 - alpha) * cc.valueAt(newBar ? 1 : 2);
		}

		if (newBar) {
			cc.append(value);
			// After the append, valueAt(1) is the previous cc value, so trigger trails cc by one
			// bar and skips NaN.
			if (!Double.isNaN(cc.valueAt(1))) {
				emaCC.append(cc.valueAt(1));
			}
		}
		else {
			cc.add(value);
		}
	}

	public final void compute(final DoubleSeries sourceCloses, final double alpha, final int period, final Duplicable cc, final Duplicable emaCC) {
		cc.clear();
		emaCC.clear();
		for (int index = sourceCloses.length() - getRequiredPoints(alpha, period); index >= 0; index--) {
			compute(sourceCloses, alpha, period, cc, emaCC, index, true);
		}
	}

	public final int getRequiredPoints(final double alpha, final int period) {
		return 3;
	}

	public final int getSourceMinimumPoints(final double alpha, final int period) {
		return 4;
	}

	public CcAlgo(final String code) {
		super(code);
	}
}
