/*
 * Computes DEMA values as twice an EMA of the source minus an EMA of that EMA, using EmaAlgo for
 * both passes with the same smoothing factor. The single-point compute extends the first EMA
 * buffer, runs the second pass over that buffer and stores the combination. The full compute
 * clears all three series and walks the shifts from the largest usable one down to 0.
 */
package com.veldefen.atas.framework.markets.studies.dema;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

@SuppressWarnings("cast")
public class DemaAlgo extends StudyAlgorithm {

	public final static double SF = 0.2;

	public DemaAlgo(String studyCode) {
		super(studyCode, new String[] {"EMA"});
	}

	/**
	 * 2 × period − 1 points; for period 20 that is 39.
	 */
	public final int getSourceMinimumPoints(int period) {
		return (period * 2) - 1;
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	
	public final void compute(DoubleSeries source, int period, Duplicable tempMaeFirst, Duplicable tempMaeSecond, Duplicable tempMain, int startShift, boolean holdMissing) {
		if(startShift + getRequiredPoints(period) > source.length()) {
			return;
		}
		
		final EmaAlgo emaAlgo = (EmaAlgo) StudyAlgorithm.EMA;
		// Smoothing factor 2 / (period + 1); for period 20 that is about 0.0952.
		double sf = 2 * (1D / (double) (period + 1));
		emaAlgo.compute(source, period, sf, tempMaeFirst, startShift, holdMissing);
		// Until the first EMA buffer holds as many points as EmaAlgo needs for this period, there
		// is no second pass and no output, so early shifts add nothing to tempMain.
		if(tempMaeFirst.length() < emaAlgo.getSourceMinimumPoints(period)) {
			return;
		}
		
		emaAlgo.compute(tempMaeFirst, period, sf, tempMaeSecond, 0, holdMissing);
		// Combines the current values of both buffers as 2 × first − second.
		final double tempDema = 2 * tempMaeFirst.value() - tempMaeSecond.value();
		
		if(holdMissing) {
			tempMain.append(tempDema);
		} else {
			tempMain.add(tempDema);
		}
	}

	
	public final void compute(DoubleSeries source, int period, Duplicable tempMaeFirst, Duplicable tempMaeSecond, Duplicable tempMain) {
		tempMain.clear();
		tempMaeFirst.clear();
		tempMaeSecond.clear();
		
		// Example: 10 closes and period 3 give startShift 7, so eight shifts are tried, 7 down to
		// 0.
		int startShift = source.length() - getRequiredPoints(period);
		if(startShift < 0) {
			return;
		}

		while(startShift >= 0) {
			compute(source, period, tempMaeFirst, tempMaeSecond, tempMain, startShift, true);
			startShift--;
		}
	}
}
