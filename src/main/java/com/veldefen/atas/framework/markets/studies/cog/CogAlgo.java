package com.veldefen.atas.framework.markets.studies.cog;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Center of Gravity
 */
public class CogAlgo extends StudyAlgorithm {
	
	public CogAlgo(String code) {
		super(code);
	}
	
	/**
	 * One value needs period closes counted from its position.
	 */
	public final int getRequiredPoints(final int period) {
		return period;
	}
	
	public final int getSourceMinimumPoints(final int period) {
		return period;
	}
	
	/**
     * Update Cog value from source data series
     * 
     * @param sourceCloses
     * @param period
     * @param destCog
     * @param startPosition
     * @param insertToFirst
     */
	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable destCog, final int startPosition, final boolean insertToFirst) {
		double result = Double.NaN;
		// With fewer than startPosition + period closes, nothing is written and destCog is left
		// unchanged.
		if (!(sourceCloses.length() < (startPosition + period))) {
			result = compute(sourceCloses, period, startPosition);
			// NaN results are skipped, so destCog can end up shorter than sourceCloses.
			if (!Double.isNaN(result)) {
				if (insertToFirst) {
					destCog.append(result);
				}
				else {
					destCog.add(result);
				}
			}
		}
	}
	
	/**
	 * Compute Cog value from source data series
	 * 
	 * @param  sourceCloses
	 * @param  period
	 * @param  position
	 * @return result
	 * 
	 */
	public final double compute(final DoubleSeries sourceCloses, final int period, final int position) {
		double result = 0.0;
		double sum1 = 0.0;
		double sum2 = 0.0;
		
		for (int i = 0; i < period; i++) {
			sum1 = sum1 + (i + 1) * sourceCloses.valueAt(i + position);
			sum2 = sum2 + sourceCloses.valueAt(i + position);
		}
		// A zero sum of closes gives 0 instead of a division by zero. Example: period 2 with
		// closes 2 and 4 gives sum1 = 1*2 + 2*4 = 10 and sum2 = 6, so the result is -1.666...
		result = (sum2 != 0) ? (sum1 / sum2) * (-1.0) : 0.0;

		return result;
	}
	
	/**
     * Compute data from source data series into target Cog data series
     * 
     * @param sourceCloses
     * @param period
     * @param destCog
     * 
     */
	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable destCog) {
		destCog.clear();
		
		// Walks from the highest index down to 0 and inserts at the front each time, so the value
		// for position 0 ends up first.
		for (int position = sourceCloses.length() - 1; position >= 0; position--) {
			compute(sourceCloses, period, destCog, position, true);
		}
	}	
	
}
