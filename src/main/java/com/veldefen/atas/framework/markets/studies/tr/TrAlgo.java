/*
 * Computes the true range of each bar and writes it to one series, either for all bars in time
 * order or for one index at a time.
 */
package com.veldefen.atas.framework.markets.studies.tr;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TrAlgo extends StudyAlgorithm {
	/**
	 * Two points cover a bar and the one whose close it uses as previous close, whatever the
	 * period.
	 */
	public final int getSourceMinimumPoints(final int period) {
		return 2;
	}
	
	public final int getRequiredPoints(final int period) {
		return 2;
	}
	
	public final double compute(
			final DoubleSeries closes,
			final DoubleSeries highs,
			final DoubleSeries lows, 
			final int index) {
		// Without a previous bar the current close stands in for the previous close.
		double prevClose = closes.valueAt(index + 1);
		if (Double.isNaN(prevClose)) prevClose = closes.valueAt(index);
		
		final double high = highs.valueAt(index);
		final double low = lows.valueAt(index);
		
		// Example: high 12, low 10 and previous close 15 give max(2, 3, 5) = 5.
		return Math.max(Math.max(high - low, Math.abs(high - prevClose)), Math.abs(low - prevClose));
	}
	
	public final void compute(
			final DoubleSeries closes,
			final DoubleSeries highs,
			final DoubleSeries lows, 
			final Duplicable main, 
			final int index, 
			final boolean newUpdate) {
		
		final double val = this.compute(closes, highs, lows, index);
		
		if (Double.isNaN(val)) return;
		
		if (newUpdate) {
			main.append(val);
		} else {
			main.add(val);
		}
	}

	public final void compute(
			final DoubleSeries closes,
			final DoubleSeries highs,
			final DoubleSeries lows, 
			final Duplicable main) {
		main.clear();

		// Only the length of closes bounds the loop, so highs and lows are expected to be at least
		// as long.
		int index = closes.length() - 1;
		if (index < 0) return;
		
		for(; index >= 0; --index) {
			this.compute(closes, highs, lows, main, index, true);
		}
	}
	
	public TrAlgo(String myCode) {
		super(myCode);
	}
}
