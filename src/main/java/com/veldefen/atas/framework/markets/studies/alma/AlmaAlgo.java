/*
 * Computes ALMA values. Each output is a weighted average of windowSize closes, using Gaussian
 * weights whose centre is set by offset and whose spread is set by sigma. The five-argument
 * compute clears main and appends one value per window start. The seven-argument compute adds or
 * appends a single value for a given position if enough closes exist.
 */
package com.veldefen.atas.framework.markets.studies.alma;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class AlmaAlgo extends StudyAlgorithm {

	private final double compute(final DoubleSeries sourceCloses, final int sigma, final double offset, final int windowSize, final Duplicable main, final int inputPosition) {

		double mainValue = 0.0;
		double mainNumerator = 0.0;
		double mainDenominator = 0.0;

		double value;
		for(int i = 0; i < windowSize; i++) {
			value = computeDoublesSeries(sigma ,offset ,windowSize ,i);

			mainNumerator += (sourceCloses.valueAt(inputPosition + i) * value);
			mainDenominator += value;
		}

		// An empty window, or weights that all underflow to zero, leave the sum at zero, and 0.0
		// is returned instead of dividing.
		if(mainDenominator != 0.0) {
			mainValue = 1.0 * mainNumerator / mainDenominator;
		}

		return mainValue;
	}

	public final void compute(final DoubleSeries sourceCloses, final int sigma, final double offset, final int windowSize, final Duplicable main, final int inputPosition, final boolean append) {
		// With 8 closes and windowSize 9 this returns without touching main; with exactly 9
		// closes, position 0 is still computed.
		if(getSourceMinimumPoints(sigma, offset, windowSize) + inputPosition > sourceCloses.length()) {
			return;
		}

		if(append) {
			main.append(compute(sourceCloses, sigma, offset, windowSize, main, inputPosition));
		} else {
			main.add(compute(sourceCloses, sigma, offset, windowSize, main, inputPosition));
		}
	}
	
	public final void compute(final DoubleSeries sourceCloses, final int sigma, final double offset, final int windowSize, final Duplicable main) {
		main.clear();

		// With 20 closes and windowSize 9 this starts at 11 and appends 12 values, the one for
		// position 0 last.
		int startingPosition = (sourceCloses.length() - getRequiredPoints(sigma, offset, windowSize));
		if (startingPosition < 0) {
			return;
		}

		while(startingPosition >= 0) {
			main.append(compute(sourceCloses, sigma, offset, windowSize, main, startingPosition));
			startingPosition--;
		}
	}

	public AlmaAlgo(final String code) {
		super(code);
	}

	/**
	 * For windowSize 9, offset 0.85 and sigma 6: m = floor(6.8) = 6 and s = 1.5, so the weight at
	 * i = 6 is 1 and at i = 0 is exp(-36/4.5) = exp(-8), about 0.0003. Since the division is in
	 * doubles, a sigma of 0 makes s infinite, every weight 1, and the result a plain mean.
	 */
	private final double computeDoublesSeries(final int sigma ,final double offset ,final int windowSize, final int num) {
		final double m = Math.floor(offset * ((double)windowSize - 1.0));
		final double s = ((double)windowSize * 1.0) / (double)sigma;
		final double n = (double)num - m;

		return Math.exp(-(n * n) / (2.0 * s * s));
	}

	public final int getRequiredPoints(final int sigma ,final double offset ,final int windowSize) {
		return windowSize;
	}

	public final int getSourceMinimumPoints(final int sigma ,final double offset ,final int windowSize) {
		return windowSize;
	}
}
