/*
 * Computes the CBDO line: the RSI of the closes, smoothed by two EMAs in series, minus an SMA of
 * the second EMA. The thirteen-argument compute does one step at a given index. The
 * eleven-argument compute clears all series and replays that step from the oldest usable index
 * down to 0. RSI, EMA and SMA are inherited algorithm instances.
 */
package com.veldefen.atas.framework.markets.studies.cbdo;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class CbdoAlgo extends StudyAlgorithm {
	
	public final void compute(DoubleSeries closes, int rsiPeriod, int smaPeriod, int ema1Period, int ema2Period, Duplicable tempAverageGain, Duplicable tempAverageLoss, Duplicable tempRsi, Duplicable tempMae1, Duplicable tempMae2, Duplicable main, int askIndex, boolean overrideLastElement) {
		
		// Does nothing if fewer than askIndex + rsiPeriod closes exist; getRequiredPoints ignores
		// the other three periods.
		if (askIndex + getRequiredPoints(rsiPeriod, smaPeriod, ema1Period, ema2Period) > closes.length()) {
			return;
		}
		
		RSI.compute(closes,
				rsiPeriod,
				tempAverageGain,
				tempAverageLoss,
				tempRsi,
				askIndex,
				overrideLastElement);
		
		EmaAlgo ema = EMA;
		
		// The cast to double keeps the smoothing factor out of integer division: with ema1Period 5
		// it is 2 / 6.0, about 0.333, where 2 / 6 would be 0.
		ema.compute(tempRsi,
				ema1Period,
				2 / ((double) ema1Period + 1),
				tempMae1,
				0,
				overrideLastElement);
		
		// The second EMA runs on the first EMA's output; with ema2Period 3 its factor is 2 / 4.0 =
		// 0.5.
		ema.compute(tempMae1,
				ema2Period,
				2 /(((double) ema2Period + 1)),
				tempMae2,
				0,
				overrideLastElement);
		
		// Subtracts the SMA of tempMae2 over smaPeriod from its current value; a value of 55
		// against an SMA of 52 gives 3.
		double mtmi = tempMae2.value() - SMA.compute(
				tempMae2,
				smaPeriod,
				0);
		
		// A NaN result leaves main untouched, though the temp series already hold this step's
		// values.
		if (Double.isNaN(mtmi)) {
			return;
		}
		
		if (overrideLastElement) {
			main.append(mtmi);
		}
		else {
			main.add(mtmi);
		}
	}
	
	public final void compute(DoubleSeries closes, int rsiPeriod, int smaPeriod, int ema1Period, int ema2Period, Duplicable tempAverageGain, Duplicable tempAverageLoss, Duplicable tempRsi, Duplicable tempMae1, Duplicable tempMae2, Duplicable main) {
		
		tempAverageGain.clear();
		tempAverageLoss.clear();
		tempRsi.clear();
		tempMae1.clear();
		tempMae2.clear();
		main.clear();
		
		// With 100 closes and rsiPeriod 20, startIdx is 80 and the loop makes 81 passes, each
		// appending one element.
		int startIdx = closes.length() - getRequiredPoints(rsiPeriod, smaPeriod, ema1Period, ema2Period);
		if (startIdx < 0) {
			return;
		} 
		// Each pass calls the single-step compute with overrideLastElement true, so every rebuilt
		// point goes through the same branch as a new bar.
		for (int i = startIdx; i >= 0; i--) 
			compute(closes,
					rsiPeriod,
					smaPeriod,
					ema1Period,
					ema2Period,
					tempAverageGain,
					tempAverageLoss,
					tempRsi,
					tempMae1,
					tempMae2,
					main,
					i,
					true);
	}
	/**
	 * Passes the names of the three component algorithms this one calls to the base class.
	 */
	public CbdoAlgo(String name){
		super(name, new String[] {"RSI", "EMA", "SMA"});
	}
	
	/**
	 * Returns the minimum number of source points for the given periods.
	 * 
	 * @return the number of elements that should be fetched to fill the input data
	 */
	public final int getSourceMinimumPoints(final int rsiPeriod, final int smaPeriod, final int ema1Period, final int ema2Period) {
		// With the defaults 20, 5 and 3 this asks for 27 source points plus smaPeriod.
		return rsiPeriod + smaPeriod + ema1Period + ema2Period - 1;
	}
	
	/**
	 * Only rsiPeriod counts toward the guard and the start index of the rebuild loop.
	 */
	public final int getRequiredPoints(final int rsiPeriod, final int smaPeriod, final int ema1Period, final int ema2Period) {
		return rsiPeriod;
	}
}
