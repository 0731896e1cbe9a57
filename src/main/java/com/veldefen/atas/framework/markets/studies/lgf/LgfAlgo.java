package com.veldefen.atas.framework.markets.studies.lgf;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * <p/>
 *         Laguerre Filter Study (LGF)
 */
public class LgfAlgo extends StudyAlgorithm {
	/**
	 * Computes one point, pointsAgo bars back from the newest. With duvingBadTick the previous
	 * stages are read with value() and results go through append. Otherwise they are read at
	 * valueAt(1) and results go through add.
	 */
	public final void compute(final DoubleSeries sourceCloses, final double gama, final Duplicable tempL0, final Duplicable tempL1, final Duplicable tempL2,
		final Duplicable tempL3, final Duplicable output1, final Duplicable output2, final int pointsAgo, final boolean duvingBadTick) {
		if (getRequiredPoints(gama) + pointsAgo > sourceCloses.length()) {
			return;
		}
		// First calculation value
		double l0; // temp value for l0
		double l1; // temp value for l1
		double l2; // temp value for l2
		double l3; // temp value for l3
		if (duvingBadTick) {
			l0 = tempL0.value();
			l1 = tempL1.value();
			l2 = tempL2.value();
			l3 = tempL3.value();

		} else {
			l0 = tempL0.valueAt(1);
			l1 = tempL1.valueAt(1);
			l2 = tempL2.valueAt(1);
			l3 = tempL3.valueAt(1);
		}
		// A stage with no history is seeded with the current close, so the first point starts at
		// the price instead of NaN.
		if (Double.isNaN(l0)) {
			l0 = sourceCloses.valueAt(pointsAgo);
		}
		if (Double.isNaN(l1)) {
			l1 = sourceCloses.valueAt(pointsAgo);
		}
		if (Double.isNaN(l2)) {
			l2 = sourceCloses.valueAt(pointsAgo);
		}
		if (Double.isNaN(l3)) {
			l3 = sourceCloses.valueAt(pointsAgo);
		}
		// calculate the new L values, each time
		// using the previous L values	

		final double l0New = (1 - gama) * sourceCloses.valueAt(pointsAgo) + gama * l0; // calculate new l0 1st for l1
		final double l1New = ((-1.0d) * gama) * l0New + l0 + gama * l1; // use new l0 for next l
		final double l2New = ((-1.0d) * gama) * l1New + l1 + gama * l2; // use new l1, then new l0 ...
		final double l3New = ((-1.0d) * gama) * l2New + l2 + gama * l3; // use new l2, then new l1, then new l0
		// update the l stages
		if (duvingBadTick) {
			tempL0.append(l0New);
			tempL1.append(l1New);
			tempL2.append(l2New);
			tempL3.append(l3New);
		} else {
			tempL0.add(l0New);
			tempL1.add(l1New);
			tempL2.add(l2New);
			tempL3.add(l3New);
		}
		// This is the weighted sum of the 4 stages of the Laguerre filter
		final double out1 = (l0New + (2.0d) * l1New + (2.0d) * l2New + l3New) / 6;
		double out2;
		// fir is a 1-2-2-1 weighted average of four consecutive closes starting at pointsAgo.
		// Closes 10, 11, 12, 13 give (10+22+24+13)/6 = 11.5.
		if ((sourceCloses.length() - pointsAgo) >= 4) {
			out2 = (sourceCloses.valueAt(pointsAgo) + (2.0d) * sourceCloses.valueAt(pointsAgo + 1) + (2.0d)
					* sourceCloses.valueAt(pointsAgo + 2) + sourceCloses.valueAt(pointsAgo + 3)) / (6.0d);
		} else {
			out2 = Double.NaN;
		}
		// A NaN filter value stores nothing in either output, so fir is only written where filter
		// was.
		if (Double.isNaN(out1)) {
			return;
		}
		if (duvingBadTick) {
			output1.append(out1);
		} else {
			output1.add(out1);
		}
		if (Double.isNaN(out2)) {
			return;
		}
		if (duvingBadTick) {
			output2.append(out2);
		} else {
			output2.add(out2);
		}
	}

	public final void compute(final DoubleSeries sourceCloses, final double gama, final Duplicable tempL0, final Duplicable tempL1, final Duplicable tempL2, final Duplicable tempL3, final Duplicable output1, final Duplicable output2) {
		tempL0.clear();
		tempL1.clear();
		tempL2.clear();
		tempL3.clear();
		output1.clear();
		output2.clear();
		// Walks from the oldest index down to 0, so each point sees the stages left by the older
		// one. Every pass takes the duvingBadTick path.
		int i = sourceCloses.length() - 1; // oldest ago value index of the source
		if (i < 0) {
			return;
		}
		for (; i >= 0; i--) {
			compute(sourceCloses, gama, tempL0, tempL1, tempL2, tempL3, output1, output2, i, true);
		}
	}

	public LgfAlgo(String studyCode) {
		super(studyCode);
	}

	public final int getRequiredPoints(final double gama) {
		return 1;
	}

	/**
	 * Minimum of 4 closes, matching the four closes the fir average reads. The gama argument has
	 * no effect on it.
	 */
	public final int getSourceMinimumPoints(final double gama) {
		return 4;
	}
}
