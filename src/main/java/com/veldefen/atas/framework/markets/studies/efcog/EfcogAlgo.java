/*
 * Computes EFCOG the same way as EFCC, but with COG as the first stage. COG of the closes fills
 * tempCog, four SCC values at offsets 0 to 3 are weighted 4:3:2:1, and the result is rescaled and
 * passed through artanh. Trigger gets efcog's previous value. Each index needs period closes.
 */
package com.veldefen.atas.framework.markets.studies.efcog;

import com.veldefen.atas.framework.markets.studies.scc.SccAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EfcogAlgo extends StudyAlgorithm {
	
	public EfcogAlgo(String code) {
		super(code, new String[] {"COG", "SCC"});
	}

	public final void compute(final DoubleSeries sourceCloses,final int period, final Duplicable tempCog, final Duplicable efcog, final Duplicable trigger, int index, boolean isNewPoint) {
		// For example, period 7 with 10 closes: index 4 gives 11 > 10, so the method returns.
		if (getRequiredPoints(period) + index > sourceCloses.length()) {
			return;
		}
		
		StudyAlgorithm.COG.compute(sourceCloses, period, tempCog, index, isNewPoint);
		
		// The default period 7 needs 10 COG values before any output.
		if(tempCog.length() < period + 3){
			return;
		}
		
		final SccAlgo scc = StudyAlgorithm.SCC;
		
		double scc0 = scc.compute(tempCog, period, 0);
		double scc1 = scc.compute(tempCog, period, 1);
		double scc2 = scc.compute(tempCog, period, 2);
		double scc3 = scc.compute(tempCog, period, 3);
		
		
		double smoothed = (4.0 * scc0 + 3.0 * scc1 + 2.0 * scc2 + scc3) / 10.0;
		smoothed = (smoothed - 0.5) * 1.98;
		
		final double value = Math.log((smoothed + 1) / (1 - smoothed)) * 0.5; //divided by 2 is done at the end

		if (isNewPoint) {
			efcog.append(value);
			// Read right after the append, offset 1 is the prior efcog value. A NaN is not copied
			// to trigger.
			double efccT = efcog.getValue(1);
			if(!Double.isNaN(efccT)){
				trigger.append(efccT);
			}
		} else {
			efcog.add(value);
		}
	}
	
	public final void compute(final DoubleSeries sourceCloses,final int period, final Duplicable tempCog, final Duplicable efcog, final Duplicable trigger) {
		tempCog.clear();
		trigger.clear();
		efcog.clear();
		
		int index = sourceCloses.length() - getRequiredPoints(period);
		if (index < 0) {
			return;
		}
		
		// Because of this decrement, 10 closes with period 7 give indices 2, 1 and 0. With exactly
		// period closes, no index runs.
		--index;
		while (index >= 0) {
			compute(sourceCloses, period, tempCog, efcog, trigger, index, true);
			--index;
		}
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		return period + 4;
	}
}
