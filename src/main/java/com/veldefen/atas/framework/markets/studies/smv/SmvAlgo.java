/*
 * Computes SV points from closes as (stdDev·sqrt(computeSTDEV/period))², which is stdDev² times
 * the computeSTDEV result over period. For example, stdDev 2, period 10 and a computeSTDEV of 5
 * give 2.0. Any NaN result, including one from a negative computeSTDEV, writes nothing.
 */
package com.veldefen.atas.framework.markets.studies.smv;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class SmvAlgo extends StudyAlgorithm {

	public SmvAlgo(final String code) {
		super(code, new String[] {"SMA"});
	}

	public final void compute(final DoubleSeries closes, final int period, final double stdDev, Duplicable series) {
		series.clear();
		// With 12 closes and period 10, the loop runs for indices 2, 1 and 0 and appends three
		// values, the last one for index 0. Fewer closes than period leave the series empty.
		int index = closes.length() - getRequiredPoints(period);
		if(index<0) {
			return;
		}
		for(;index>=0;index--) {
			compute(closes, period, stdDev, series, index, true);
		}
	}

	public final void compute(final DoubleSeries closes, final int period, final double stdDev, Duplicable series, final int sourceStartIndex, boolean append) {
		if(closes.length()<(getRequiredPoints(period)+sourceStartIndex)) {
			return;
		}
		final double valueStdDev = StudyAlgorithm.computeSTDEV(closes, period, sourceStartIndex);
		final double rs = Math.sqrt( valueStdDev/(period) );
		final double value = Math.pow(stdDev*rs, 2);
		if(Double.isNaN(value)) {
			return;
		}
		if(append) {
			series.append(value);
		}else {
			series.add(value);
		}
	}

	public final int getRequiredPoints(final int period) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period;
	}
}
