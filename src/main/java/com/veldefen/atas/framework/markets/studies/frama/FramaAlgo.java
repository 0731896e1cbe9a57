package com.veldefen.atas.framework.markets.studies.frama;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Fractal Adaptive Moving Average | SD
 * <p>
 * Fractal Adaptive Moving Average (FRAMA) is a technical indicator that is very similar to standard
 * exponential moving average (EMA). The only difference is that FRAMA adds the fractal dimension,
 * depending on the market behavior (whether market is continuously trending or experiencing deep
 * ups and downs)
 */
public class FramaAlgo extends StudyAlgorithm {

	/**
	 * Computes one point at index. It reads period bars starting at index and the previous FRAMA
	 * value, then writes the band values and the FRAMA value.
	 */
	public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses,
			int period, double deviation, Duplicable upper, Duplicable frama, Duplicable lower,
			int index, boolean isNewPoint) {
		// Nothing is written unless the shortest of the three inputs has at least period + index
		// points.
		if (getRequiredPoints(period, deviation) + index > Math.min(sourceHighs.length(),
				Math.min(sourceLows.length(), sourceCloses.length()))) return;
		// Example: period 16 gives half 8.
		final int half = (int) Math.floor(period / 2);
		double n1, highest0, n2, highest1, n3;
		highest0 = computeMax(sourceHighs, period, index);
		double lowest0 = computeMin(sourceLows, period, index);
		highest1 = computeMax(sourceHighs, half, index);
		double lowest1 = computeMin(sourceLows, half, index);
		n1 = (highest0 - lowest0) / (double) period;
		n2 = (highest1 - lowest1) / (double) half;
		// The second range scans valueAt(start) through valueAt(index + period - 1).
		int start = index + half;
		highest0 = sourceHighs.valueAt(start);
		lowest0 = sourceLows.valueAt(start);
		for (int i = 0; i < period - half; i++) {
			if (sourceHighs.valueAt(start + i) > highest0) {
				highest0 = sourceHighs.valueAt(start + i);
			}
		}
		for (int i = 0; i < period - half; i++) {
			if (sourceLows.valueAt(start + i) < lowest0) {
				lowest0 = sourceLows.valueAt(start + i);
			}
		}
		n3 = (highest0 - lowest0) / (double) half;
		double dimen = 0;
		// If any range is flat, dimen stays 0. Then alpha = exp(4.6), about 99.5, which is clamped
		// to 1, so the result is the close itself.
		if (n1 > 0 && n2 > 0 && n3 > 0) {
			// fractal dimension: the two half-period ranges against the full-period range
			dimen = (Math.log(n3 + n2) - Math.log(n1)) / Math.log(2);
		}
		// Example: dimen 1 gives alpha 1, and dimen 2 gives exp(-4.6), about 0.01.
		double alpha = Math.exp(-4.6 * (dimen - 1));
		if (alpha > 1) {
			alpha = 1;
		}
		double prevFrama;
		// On a new point the latest stored value is the previous one. Otherwise the latest is
		// being replaced, so the value one step back is read.
		if (isNewPoint) {
			prevFrama = frama.value();
		} else {
			prevFrama = frama.valueAt(1);
		}

		// With no earlier value (NaN), the current close seeds the average.
		if (Double.isNaN(prevFrama)) {
			prevFrama = sourceCloses.valueAt(index);
		}
		double result = alpha * sourceCloses.valueAt(index) + (1 - alpha) * prevFrama;
		// The band offset is SD of the closes with the same period and deviation.
		double up = result + StudyAlgorithm.SD.compute(sourceCloses, period, deviation, index);
		double dn = result - StudyAlgorithm.SD.compute(sourceCloses, period, deviation, index);

		if (isNewPoint) {
			upper.append(up);
			lower.append(dn);
			frama.append(result);
		} else {
			upper.add(up);
			lower.add(dn);
			frama.add(result);
		}

	}

	/**
	 * Full rebuild: clears the outputs, then computes from the oldest usable index down to 0 so
	 * each step can read the value just appended.
	 */
	public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses, int period,
			double deviation, Duplicable upper, Duplicable frama, Duplicable lower) {
		upper.clear();
		lower.clear();
		frama.clear();
		// Example: 20 points with period 16 gives indexes 4 down to 0, so five values are
		// computed.
		int index = Math.min(sourceHighs.length(), Math.min(sourceLows.length(), sourceCloses.length()))
				- getRequiredPoints(period, deviation);
		// With too few points the outputs stay empty.
		if (index < 0) return;
		while (index >= 0) {
			compute(sourceHighs, sourceLows, sourceCloses, period, deviation, upper, frama, lower, index--, true);
		}
	}

	public FramaAlgo(String code) {
		super(code, new String[] { "SD", "SMA" });
	}

	/**
	 * Both counts equal period; deviation does not affect them.
	 */
	public final int getRequiredPoints(int period, double deviation) {
		return period;
	}

	public final int getSourceMinimumPoints(int period, double deviation) {
		return period;
	}
}
