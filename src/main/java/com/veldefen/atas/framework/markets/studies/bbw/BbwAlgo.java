package com.veldefen.atas.framework.markets.studies.bbw;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * This algorithm uses the following algorithms to compute:
 * BB
 **/
public class BbwAlgo extends StudyAlgorithm {
	
	/**
	 * Computes one value at realIndex, counted back from the newest close, and needs realIndex +
	 * period closes; 25 closes with period 20 allow indices 0 to 5.
	 */
	public final void compute(DoubleSeries source, int period, double estimatorParam, Duplicable tempSeries1, Duplicable tempSeries2, Duplicable tempSeries3, Duplicable destination, int realIndex, boolean last) {
		if (realIndex + getRequiredPoints(period, estimatorParam) > source.length()) {
			// We do not have enough points for the first calculation.
			return;
		}
		// BB
		BB.compute(source, period, estimatorParam, tempSeries1, tempSeries2, tempSeries3, realIndex, last);
		// Reads the bands BB.compute has just written, so that call must come first. Upper 110,
		// lower 90 and middle 100 give 0.2; a zero middle gives NaN or infinity.
		double tempSeries2Value = tempSeries2.value();
		double tempSeries3Value = tempSeries3.value();
		// Band width relative to the middle band
		double result = (tempSeries2Value - tempSeries3Value) / tempSeries1.value();
		if (last) {
			destination.append(result);
		} else {
			destination.add(result);
		}
	}
	
	public final void compute(DoubleSeries source, int period, double estimatorParam, Duplicable tempSeries1, Duplicable tempSeries2, Duplicable tempSeries3, Duplicable destination) {
		tempSeries1.clear();
		tempSeries2.clear();
		tempSeries3.clear();
		destination.clear();
		// Starts at the oldest index with a full window and walks to 0, appending, so output runs
		// oldest to newest; 25 closes with period 20 yield six values.
		int realIndex = source.length() - getRequiredPoints(period, estimatorParam);
		if (realIndex < 0) {
			// We do not have enough points for the first calculation.
			return;
		}
		for (; realIndex >= 0; realIndex --) {
			compute(source, period, estimatorParam, tempSeries1, tempSeries2, tempSeries3, destination, realIndex, true);
		}
	}

	public BbwAlgo(String code) {
		super(code, new String[]{"BB"});
	}

	public final int getSourceMinimumPoints(int period, double estimatorParam) {
		return period;
	}

	/**
	 * Only period closes are needed; the estimator parameter does not change the count.
	 */
	public final int getRequiredPoints(int period, double estimatorParam) {
		return period;
	}
}
