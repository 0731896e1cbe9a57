/*
 * Computes RVI bar by bar from the open, high, low and close series, with offset 0 as the latest
 * bar, and feeds the growing rvi series into the EMA algorithm to produce the signal line.
 */
package com.veldefen.atas.framework.markets.studies.rvi;

public class RviAlgo extends unnamed.StudyAlgorithm {

	public RviAlgo(String code) {
		//Dependencies: EMA
		super(code, new String[]{"EMA"});
	}

	public final void compute(unnamed.DoubleSeries opens, unnamed.DoubleSeries highs, unnamed.DoubleSeries lows, unnamed.DoubleSeries closes, int period, unnamed.Duplicable rvi, unnamed.Duplicable signal, int offset, boolean trace) {
		final double value = compute(opens, highs, lows, closes, offset);
		if(Double.isNaN(value)) {
			return;
		}
		if(trace) {
			rvi.append(value);
		} else {
			rvi.add(value);
		}
		
		if(rvi.length() < period) {
			return;
		}
		
		// The smoothing factor is 2 / (period + 1), for example 0.133 for period 14, applied at
		// offset 0 of rvi.
		unnamed.StudyAlgorithm.EMA.compute(rvi, period, ((double)2/(period+1)), signal, 0, trace);
	}
	
	public double compute(unnamed.DoubleSeries opens, unnamed.DoubleSeries highs, unnamed.DoubleSeries lows, unnamed.DoubleSeries closes, int offset) {
		final double divisor = (highs.valueAt(offset) - lows.valueAt(offset));
		// Example: open 10, close 12, high 14 and low 9 give 2 / 5 = 0.4; a zero range gives 0.
		return (divisor != 0) ? ((closes.valueAt(offset) - opens.valueAt(offset)) / divisor) : 0.0d;
	}
	
	public final void compute(unnamed.DoubleSeries opens, unnamed.DoubleSeries highs, unnamed.DoubleSeries lows, unnamed.DoubleSeries closes, int period, unnamed.Duplicable rvi, unnamed.Duplicable signal) {
		rvi.clear();
		signal.clear();
		
		// Starts at the oldest bar present in both highs and lows and walks to offset 0, so rvi is
		// appended in time order.
		for(int offset = (Math.min(highs.length(), lows.length()) - getRequiredPoints()); (offset >= 0); offset--) {
			compute(opens, highs, lows, closes, period, rvi, signal, offset, true);
		}
	}
	
	public final int getRequiredPoints() {
		return 1;
	}

	public final int getSourceMinimumPoints(int period) {
		return period;
	}
}
