package com.veldefen.atas.framework.markets.studies.bbpb;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * This algorithm uses the following algorithms to compute:
 * BB
 **/
public class BbpbAlgo extends StudyAlgorithm {
	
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
		// Reads the bands BB.compute has just written, so that call must come first. Close 105
		// between lower 95 and upper 115 gives 0.5; equal bands divide by zero and give NaN or
		// infinity.
		double bbUp = tempSeries2.value();
		double bbLow = tempSeries3.value();
		// Position of the source value within the bands
		double result = (source.valueAt(realIndex) - bbLow) / (bbUp - bbLow);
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

	public BbpbAlgo(String code) {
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
