/*
 * Computes three lines from closes: an RSI, an EMA of the RSI and an SMA of the RSI. The
 * eleven-argument compute does one step at askIndex. The nine-argument compute clears all series
 * and replays that step from closes.length() - rsiPeriod down to 0, each time with
 * overrideLastElement true.
 */
package com.veldefen.atas.framework.markets.studies.cbravg;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class CbravgAlgo extends StudyAlgorithm {
	
	public final void compute(DoubleSeries closes, int rsiPeriod, int emaPeriod, int smaPeriod, Duplicable tempAverageGain, Duplicable tempAverageLoss, Duplicable rsi, Duplicable ema, Duplicable sma, int askIndex, boolean overrideLastElement) {
		
		// Returns without writing anything when fewer than askIndex + rsiPeriod closes exist.
		if (askIndex + getRequiredPoints(rsiPeriod, emaPeriod, smaPeriod) > closes.length()) {
			return;
		}
		
		RSI.compute(closes,
				rsiPeriod,
				tempAverageGain,
				tempAverageLoss,
				rsi,
				askIndex,
				overrideLastElement);
		
		// The smoothing factor 2 / (n + 1) is computed in double; the default emaPeriod 9 gives
		// 0.2.
		EMA.compute(rsi,
				emaPeriod,
				2 / ((double) emaPeriod + 1),
				ema,
				0,
				overrideLastElement);
		
		// The SMA reads rsi, not ema, so both averages smooth the same RSI series.
		SMA.compute(rsi,
				smaPeriod,
				sma,
				0,
				overrideLastElement);
			
	}
	
	public final void compute(DoubleSeries closes, int rsiPeriod, int emaPeriod, int smaPeriod, Duplicable tempAverageGain, Duplicable tempAverageLoss, Duplicable rsi, Duplicable ema, Duplicable sma) {
		
		tempAverageGain.clear();
		tempAverageLoss.clear();		
		rsi.clear();
		sma.clear();
		ema.clear();
		
		int startIdx = closes.length() - getRequiredPoints(rsiPeriod, emaPeriod, smaPeriod);
		if (startIdx < 0) {
			return;
		} 
		for (int i = startIdx; i >= 0; i--) 
			compute(closes,
					rsiPeriod,
					emaPeriod,
					smaPeriod,
					tempAverageGain,
					tempAverageLoss,
					rsi,
					ema,
					sma,
					i,
					true);
	}
	public CbravgAlgo(String name){
		super(name, new String[] {"RSI", "EMA", "SMA"});
	}
	
	/**
	 * Returns the minimum number of source points for the given periods.
	 * 
	 * @return the number of elements that should be fetched to fill the input data
	 */
	public final int getSourceMinimumPoints(final int rsiPeriod, final int emaPeriod, final int smaPeriod) {
		// Adds the longer of the two averaging periods to rsiPeriod; the defaults 14, 9 and 45
		// give 14 + 45 = 59.
		return rsiPeriod + Math.max(emaPeriod, smaPeriod);
	}
	
	public final int getRequiredPoints(final int rsiPeriod, final int emaPeriod, final int smaPeriod) {
		return rsiPeriod;
	}
}
