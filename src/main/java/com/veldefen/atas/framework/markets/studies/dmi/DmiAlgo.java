/*
 * Computes Wilder-style directional indicators. For each bar it derives plus and minus directional
 * movement and true range, smooths each one as a running sum that keeps (n-1)/n of the previous
 * sum, and expresses the smoothed movements as percentages of the smoothed range. The full compute
 * clears the outputs and runs the single-point compute from the highest usable index down to 0.
 * The first call therefore seeds the sums, and each later call reads the value just appended.
 */
package com.veldefen.atas.framework.markets.studies.dmi;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class DmiAlgo extends StudyAlgorithm {

	public DmiAlgo(String code) {
		super(code, new String[] {"TR"});
	}

	/**
	 * Returns the downward move low1 - low0 only when it is strictly larger than the upward move
	 * high0 - high1, else 0. For lows 7 and 9 and highs 10 and 11, the move 2 beats -1, so 2 is
	 * returned.
	 */
	private static double minusDM(double inputHigh0, double inputLow0, double inputHigh1, double inputLow1) {
		double minusDM = 0.0;

		if (inputLow1 > inputLow0) {
			minusDM = inputLow1 - inputLow0;
			double higherDM = inputHigh0 - inputHigh1;

			if (!(minusDM > higherDM))
				minusDM = 0.0;
		}
		return minusDM;
	}

	/**
	 * Mirror of minusDM: high0 - high1 is kept only if it strictly exceeds low1 - low0, so equal
	 * moves give 0 from both helpers.
	 */
	private static double plusDM(double inputHigh0, double inputLow0, double inputHigh1, double inputLow1) {
		double plusDM = 0.0;

		if (inputHigh0 > inputHigh1) {
			plusDM = inputHigh0 - inputHigh1;
			double higherDM = inputLow1 - inputLow0;

			if (!(plusDM > higherDM))
				plusDM = 0.0;
		}
		return plusDM;
	}

	public final void  compute(DoubleSeries inputClose, DoubleSeries inputHigh, DoubleSeries inputLow, int timePeriod, Duplicable outputTr, Duplicable outputMinusDm, Duplicable outputPlusDm, Duplicable outputMinusDi, Duplicable outputPlusDi, int startIdx, boolean isInc) {
		int lastIdx = Math.min(inputClose.length(), inputHigh.length());
		lastIdx = Math.min(lastIdx, inputLow.length());

		// With fewer than timePeriod points past startIdx, nothing is written.
		if (getRequiredPoints(timePeriod) + startIdx > lastIdx)
			return;

		// Not enough points for smoothing yet: seed the running sums
		if (getSourceMinimumPoints(timePeriod) + startIdx > lastIdx) {
			double sumTr = 0.0;
			double sumPlusDm = 0.0;
			double sumMinusDm = 0.0;

			// The seed branch runs only when startIdx equals lastIdx - timePeriod. For 20 points
			// and period 14 that is index 6, and indices 5 to 0 then take the smoothing path.
			for(int i = 0 ; i < (timePeriod - 1); i++) {
				double high0 = inputHigh.valueAt(i + startIdx);
				double low0 = inputLow.valueAt(i + startIdx);

				double high1 = inputHigh.valueAt(i + startIdx + 1);
				double low1 = inputLow.valueAt(i + startIdx + 1);

				double plusDM = plusDM(high0, low0, high1, low1);
				double minusDM = minusDM(inputHigh.valueAt(i + startIdx), inputLow.valueAt(i + startIdx), inputHigh.valueAt(i + startIdx + 1), inputLow.valueAt(i + startIdx + 1));

				// Only the larger movement joins its sum; on a tie, including both zero, minusDM
				// goes to the minus sum.
				if (plusDM > minusDM)
					sumPlusDm += plusDM;
				else
					sumMinusDm += minusDM;

				sumTr += StudyAlgorithm.TR.compute(inputClose, inputHigh, inputLow, i + startIdx);
			}
			// The seed writes sums only and no DI values, so each DI output ends up one point
			// shorter than the sum series.
			if (isInc) {
				outputMinusDm.append(sumMinusDm);
				outputPlusDm.append(sumPlusDm);
				outputTr.append(sumTr);
			}
			else {
				outputMinusDm.add(sumMinusDm);
				outputPlusDm.add(sumPlusDm);
				outputTr.add(sumTr);
			}
			return;
		}

		double previousPlusDm;
		double previousMinusDm;

		if (isInc) {
			previousPlusDm = outputPlusDm.value();
			previousMinusDm = outputMinusDm.value();
		} else {
			previousPlusDm = outputPlusDm.valueAt(1);
			previousMinusDm = outputMinusDm.valueAt(1);
		}

		double high0 = inputHigh.valueAt(startIdx);
		double low0 = inputLow.valueAt(startIdx);

		double high1 = inputHigh.valueAt(startIdx + 1);
		double low1 = inputLow.valueAt(startIdx +1);

		double plusDM = plusDM(high0, low0, high1, low1);
		double minusDM = minusDM(inputHigh.valueAt(startIdx), inputLow.valueAt(startIdx), inputHigh.valueAt(startIdx + 1), inputLow.valueAt(startIdx + 1));

		if (plusDM > minusDM)
			minusDM = 0.0;
		else
			plusDM = 0.0;

		// Smoothing keeps (n-1)/n of the previous sum. With period 14, a previous sum of 28 and a
		// new value of 2, the sum stays at 2 + 28 * 13 / 14 = 28.
		double sumPlusDm = plusDM + previousPlusDm * ((double)timePeriod - 1) / ((double) timePeriod);
		double sumMinusDm = minusDM + previousMinusDm * ((double)timePeriod - 1) / ((double) timePeriod);

		double previousTr;
		if (isInc)
			previousTr = outputTr.value();
		else
			previousTr = outputTr.valueAt(1);

		double sumTr = StudyAlgorithm.TR.compute(inputClose, inputHigh, inputLow, startIdx) + previousTr * ((double)timePeriod - 1) / ((double) timePeriod);

		// A zero range sum yields 0 instead of a division. For a plus sum of 7 over a range sum of
		// 28, plusDI is 25.
		double minusDI = sumTr == 0 ? 0 : (sumMinusDm * 100) / sumTr;
		double plusDI = sumTr == 0 ? 0 : (sumPlusDm * 100) / sumTr;

		if (isInc) {
			outputMinusDm.append(sumMinusDm);
			outputPlusDm.append(sumPlusDm);

			outputTr.append(sumTr);

			outputPlusDi.append(plusDI);
			outputMinusDi.append(minusDI);
		}
		else {
			outputMinusDm.add(sumMinusDm);
			outputPlusDm.add(sumPlusDm);

			outputTr.add(sumTr);

			outputPlusDi.add(plusDI);
			outputMinusDi.add(minusDI);
		}
	}

	public final void compute(DoubleSeries inputClose, DoubleSeries inputHigh, DoubleSeries inputLow, int timePeriod, Duplicable outputTr, Duplicable outputMinusDm, Duplicable outputPlusDm, Duplicable outputMinusDi, Duplicable outputPlusDi) {
		outputTr.clear();
		outputMinusDm.clear();
		outputPlusDm.clear();

		outputMinusDi.clear();
		outputPlusDi.clear();

		// startIdx is the shortest input length minus timePeriod. A negative value means too few
		// points, and the outputs are left empty.
		int startIdx = Math.min(inputHigh.length(), inputLow.length());
		startIdx = Math.min(startIdx, inputClose.length()) - getRequiredPoints(timePeriod);

		if (startIdx < 0)
			return;

		for (int i = startIdx; i >= 0; i--) {
			compute(inputClose, inputHigh, inputLow, timePeriod, outputTr, outputMinusDm, outputPlusDm, outputMinusDi, outputPlusDi, i, true);
		}
	}

	public final int getRequiredPoints(int timePeriod) {
		return timePeriod;
	}

	public final int getSourceMinimumPoints(int timePeriod) {
		return timePeriod + 1;
	}
}
