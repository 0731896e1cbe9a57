/*
 * Computes EFCC in stages. CC of the closes fills tempCc, four SCC values of tempCc at offsets 0
 * to 3 are weighted 4:3:2:1, and the result is rescaled and passed through artanh. Trigger
 * receives efcc's previous value. The nine-argument compute handles one index, counted back from
 * the newest point; the seven-argument one clears the series and replays indices from the oldest
 * first.
 */
package com.veldefen.atas.framework.markets.studies.efcc;

import com.veldefen.atas.framework.markets.studies.scc.SccAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EfccAlgo extends StudyAlgorithm {

	public EfccAlgo(String code) {
		super(code, new String[] {"SCC"});
	}

	public final void compute(final DoubleSeries sourceCloses,final double alpha, final int period, final Duplicable tempCc, final Duplicable tempCcTrigger, final Duplicable efcc, final Duplicable trigger, int index, boolean isNewPoint) {
		// With 3 required points, 10 closes and index 8 give 11 > 10, so nothing runs.
		if (index + getRequiredPoints(alpha, period) > sourceCloses.length()) {
			return;
		}
		
		StudyAlgorithm.CC.compute(sourceCloses, alpha, period, tempCc, tempCcTrigger , index, isNewPoint);
		
		// For example, the default period 58 needs 61 CC values before any output.
		if(tempCc.length() < period + 3){
			return;
		}
		
		final SccAlgo scc = StudyAlgorithm.SCC;
		
		double scc0 = scc.compute(tempCc, period, 0);
		double scc1 = scc.compute(tempCc, period, 1);
		double scc2 = scc.compute(tempCc, period, 2);
		double scc3 = scc.compute(tempCc, period, 3);
		
		
		double smoothed = (4.0 * scc0 + 3.0 * scc1 + 2.0 * scc2 + scc3) / 10.0;
		// If smoothed lies in [0, 1], this maps it into [-0.99, 0.99], which keeps the log finite.
		// For example, 0.75 becomes 0.495, giving a value of about 0.543.
		smoothed = (smoothed - 0.5) * 1.98;
		
		final double value = Math.log((smoothed + 1) / (1 - smoothed)) * 0.5; //divided by 2 is done at the end

		if (isNewPoint) {
			efcc.append(value);
			// Read right after the append, offset 1 is the prior efcc value, so trigger trails
			// efcc by one point. A NaN is not copied.
			double efccT = efcc.getValue(1);
			if(!Double.isNaN(efccT)){
				trigger.append(efccT);
			}
		} else {
			efcc.add(value);
		}
	}
	
	public final void compute(final DoubleSeries sourceCloses,final double alpha, final int period, final Duplicable tempCc, final Duplicable tempCcTrigger, final Duplicable efcc, final Duplicable trigger) {
		tempCc.clear();
		tempCcTrigger.clear();
		efcc.clear();
		trigger.clear();
		
		// For example, 10 closes give indices 7 down to 0, which is eight appends.
		int index = sourceCloses.length() - getRequiredPoints(alpha, period);
		if (index < 0) {
			return;
		}
		
		while (index >= 0) {
			compute(sourceCloses, alpha, period, tempCc, tempCcTrigger, efcc, trigger, index, true);
			--index;
		}
	}

	public final int getRequiredPoints(double alpha, int period) {
		return 3;
	}

	public final int getSourceMinimumPoints(double alpha, int period) {
		return period + 5;
	}
}
