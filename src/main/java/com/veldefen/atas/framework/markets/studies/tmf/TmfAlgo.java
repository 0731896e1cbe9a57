/*
 * Computes, for each bar, its volume scaled by where its close falls in a range widened by the
 * previous close, smooths that value and the raw volume with the EMA algorithm, and outputs their
 * ratio times 100. The full compute clears all series and walks from the oldest bar down to index
 * 0, calling the per-index compute with newUpdate true each time. The per-index compute is also
 * called on its own for live updates. The three working series carry the EMA inputs and results
 * between calls, so the same objects must be passed in the same order on every call.
 */
package com.veldefen.atas.framework.markets.studies.tmf;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TmfAlgo extends StudyAlgorithm {
	public final int getSourceMinimumPoints(final int period) {
		return period;
	}
	
	public final int getRequiredPoints(final int period) {
		return period;
	}
	
	public final void compute(
			final DoubleSeries highs,
			final DoubleSeries lows,
			final DoubleSeries closes,
			final DoubleSeries volumes,
			final int period,
			final Duplicable tempEmaVolume,
			final Duplicable tempRangeV,
			final Duplicable tempEmaRangeV,
			final Duplicable main,
			final int index, 
			final boolean newUpdate) {
		final EmaAlgo emaAlgo = StudyAlgorithm.EMA;
		///////////////////////////////////////////////////////////
		emaAlgo.compute(volumes, period, tempEmaVolume, index, newUpdate);
		///////////////////////////////////////////////////////////
		final double rangeV = this.calculateRangeV(highs, lows, closes, volumes, index);
		// The volume EMA has already advanced above, even when this bar yields NaN and the rest of
		// the step is skipped.
		if (Double.isNaN(rangeV)) return;
		///////////////////////////////////////////////////////////
		if (newUpdate) {
			tempRangeV.append(rangeV);
		} else {
			tempRangeV.add(rangeV);
		}
		///////////////////////////////////////////////////////////
		emaAlgo.compute(tempRangeV, period, tempEmaRangeV, 0, newUpdate);
		///////////////////////////////////////////////////////////
		if (Double.isNaN(tempEmaRangeV.value())) return;
		///////////////////////////////////////////////////////////
		final double mainVal = (tempEmaRangeV.value() / tempEmaVolume.value()) * 100;
		///////////////////////////////////////////////////////////
		if (newUpdate) {
			// Example: an EMA of rangeV of 50 and a volume EMA of 200 give 50 / 200 * 100 = 25.
			main.append(mainVal);
		} else {
			main.add(mainVal);
		}
		///////////////////////////////////////////////////////////
	}

	public final void compute(
			final DoubleSeries highs,
			final DoubleSeries lows,
			final DoubleSeries closes,
			final DoubleSeries volumes, 
			final int period, 
			final Duplicable tempEmaVolume,
			final Duplicable tempRangeV,
			final Duplicable tempEmaRangeV,
			final Duplicable main) {
		main.clear();
		tempEmaVolume.clear();
		tempRangeV.clear();
		tempEmaRangeV.clear();

		// Volumes are not part of the minimum, so the loop expects the volume series to be at
		// least as long as the shortest price series; highs 50, lows 50 and closes 49 points give
		// a start index of 48.
		int index = Math.min(Math.min(highs.length(), lows.length()), closes.length()) - 1;
		if (index < 0) return;
		
		// Counting down from the oldest bar to index 0 feeds the EMAs in time order, each point
		// appended after the one before it.
		for(; index >= 0; --index) {
			this.compute(highs, lows, closes, volumes, period, 
					tempEmaVolume, tempRangeV, tempEmaRangeV, main, index, true);
		}
	}
	
	public TmfAlgo(String myCode) {
		super(myCode, new String[]{"EMA"});
	}
	
	// Volume weighted by where the close sits in the true range (previous close included).
	private double calculateRangeV(
			final DoubleSeries highs,
			final DoubleSeries lows,
			final DoubleSeries closes,
			final DoubleSeries volumes, 
			final int index) {
		double val = closes.valueAt(index+1), close = 0.0;
		if (Double.isNaN(val)) 
			close = closes.valueAt(index); 
		else close = val;
		
		val = highs.valueAt(index);
		final double high = Math.max(val, close);
		
		val = lows.valueAt(index);
		final double low = Math.min(val, close);
		
		val = volumes.valueAt(index);
		final double v = val;
		
		val = high - low;
		final double range = val;
		
		if (range == 0) return 0;
		
		// The bar's close lies within [low, high] because the bar's own high and low bound it, so
		// this factor is between -1 and 1. Example: low 10, high 14 and close 13 give 6 / 4 - 1 = 0.5,
		// and a volume of 200 makes the result 100.
		val = (((closes.valueAt(index) - low) * 2) / range) - 1;
		
		val = val * v;
		
		return val;
	}
}
