/*
 * Computes (open + high + low + close) / 4 either for one index or for every index the four inputs
 * share. The full pass clears the results and walks indices downward. It hands each index to the
 * single-index method with isNewData true, so index 0 is appended last.
 */
package com.veldefen.atas.framework.markets.studies.ohlca4;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class Ohlca4Algo extends StudyAlgorithm {
	
	private final double compute(
			DoubleSeries opens,
			DoubleSeries highs,
			DoubleSeries lows,
			DoubleSeries closes,
			int index) {
		
		// Example: open 10, high 12, low 8 and close 11 give 41 / 4 = 10.25; any NaN input makes
		// the average NaN.
		return (opens.valueAt(index)+highs.valueAt(index)+lows.valueAt(index)+
				closes.valueAt(index)) / 4D;
	}
	
	public final void compute(
			DoubleSeries opens,
			DoubleSeries highs,
			DoubleSeries lows,
			DoubleSeries closes,
			Duplicable results,
			int dataIndex,
			boolean isNewData) {
		
		// Writes nothing when the shortest of the four series holds no point at dataIndex.
		// getSourceMinimumPoints returns its argument unchanged.
		if (Math.min(Math.min(highs.length(), lows.length()), Math.min(
				opens.length(), closes.length())) <= getSourceMinimumPoints(dataIndex)) {
			
			return;
		}
		
		final double value = compute(opens, highs, lows, closes, dataIndex);
		
		// NaN averages are skipped, so the results can hold fewer points than the inputs.
		if (Double.isNaN(value)) {
			
			return;
		}
		
		if (isNewData) {

			results.append(value);

		} else {

			results.add(value);
		}
	}
	
	public final void compute(
			DoubleSeries opens,
			DoubleSeries highs,
			DoubleSeries lows,
			DoubleSeries closes,
			Duplicable results) {
		
		results.clear();
		
		// Example: lengths 5, 5, 4 and 5 start at index 3 and append indices 3, 2, 1, 0 in that
		// order; an empty input gives -1, leaving results empty after the clear.
		int dataIndex = Math.min(Math.min(highs.length(), lows.length()), Math.min(
				opens.length(), closes.length()))-1;
		
		if (dataIndex < 0) {
			
			return;
		}
		
		while (dataIndex >= 0) {
			
			compute(opens, highs, lows, closes, results, dataIndex, true);
			
			dataIndex--;
		}
	}
	
	public Ohlca4Algo(String name) {
		
		super(name);
	}
	
	public int getRequiredPoints(int calcCandles) {
		
		return calcCandles;
	}
	
	public final int getSourceMinimumPoints(int requiredPoints) {
		
		return requiredPoints;
	}
}
