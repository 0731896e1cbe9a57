/*
 * Computes DeMarker values from high and low series. For each bar, the rise in the high and the
 * fall in the low against the neighbouring bar at index+1 go into two temporary series. Once each
 * holds period values, the SMA of the rises divided by the sum of both SMAs becomes one output
 * value. The full compute clears all three series and walks indices from the highest usable one
 * down to 0; the indexed compute handles one bar and serves updates.
 */
package com.veldefen.atas.framework.markets.studies.demarker;

import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class DemarkerAlgo extends StudyAlgorithm {

	
	public DemarkerAlgo(String code) {
		super(code, new String[]{"SMA"});
	}

	/**
	 * The period is ignored: every value needs only the bar and its neighbour at index+1.
	 */
	public final int getRequiredPoints(int period) {
		
		return 2;
	}
	
	/**
	 * For period 14 this is 15 points: 15 bars give 14 differences, exactly enough for one output.
	 */
	public final int getSourceMinimumPoints(int period) {
		return period + 1;
	}
	
	public final void compute(final DoubleSeries sourceHighs,
			 final DoubleSeries sourceLows,
			 final int period,
			 final Duplicable tempDeMax, 
			 final Duplicable tempDeMin, 
			 final Duplicable result) {

		result.clear();
		tempDeMax.clear();
		tempDeMin.clear();
		
		// With 20 highs and 18 lows, firstPoint is 16, so 17 differences are made; at period 14
		// the first output comes at i = 3, giving 4 results.
		int firstPoint = Math.min(sourceHighs.length(),sourceLows.length()) - getRequiredPoints(period);
		
		if (firstPoint < 0) {
			return;
		}
		
		for (int i = firstPoint; i >= 0; i--) {
			
			compute(sourceHighs, sourceLows, period, tempDeMax, tempDeMin, result, i, true);
		}
	}

	
	/**
	 * @param append true to append the values, false to pass them to add() instead
	 */
	public final void compute(final DoubleSeries sourceHighs,
			 final DoubleSeries sourceLows,
			 final int period,
			 final Duplicable tempDeMax, 
			 final Duplicable tempDeMin, 
			 final Duplicable result,
			 int index,
			 boolean append) {
		
		// Stops when index+1 would lie past the end of the shorter source series; with 18 points,
		// index 16 is the last one accepted.
		if (getRequiredPoints(period) + index > Math.min(sourceHighs.length(),sourceLows.length())) {
			return;
		}
		
		computeDeMin(sourceLows, tempDeMin, index, append);
		computeDeMax(sourceHighs, tempDeMax, index, append);
		
		// Until both temporary series hold period values, differences are stored but no output is
		// written, so result stays shorter than the buffers.
		if (tempDeMax.length() >= period && tempDeMin.length() >= period) {
			SmaAlgo sma = StudyAlgorithm.SMA;
			// If every high and low move in the window is zero, both SMAs are 0 and the division
			// gives NaN, which is stored as is.
			double deMarker = sma.compute(tempDeMax, period, 0)/(sma.compute(tempDeMax, period, 0)+sma.compute(tempDeMin, period, 0));
			if (append) {
				result.append(deMarker);
			} else {
				result.add(deMarker);
			}
		}
	}
	
	
	private final void computeDeMax(final DoubleSeries sourceHighs,
			 						final Duplicable deMax,
			 						final int index, 
			 						final boolean append) {

		double deMaxValue = 0;
		// Only an increase counts; a flat or lower value leaves 0.
		if (sourceHighs.valueAt(index) > sourceHighs.valueAt(index+1)) {
			deMaxValue = sourceHighs.valueAt(index) - sourceHighs.valueAt(index+1);
		}
		if (append) {
			deMax.append(deMaxValue);
		} else {
			deMax.add(deMaxValue);
		}
	}
	
	private final void computeDeMin(final DoubleSeries sourceLows,
									final Duplicable deMin,
									final int index, 
									final boolean append) {

		double deMinValue = 0;
		// Mirrors computeDeMax: a drop in the low is stored as a positive amount, otherwise 0.
		if (sourceLows.valueAt(index) < sourceLows.valueAt(index+1)) {
			deMinValue = sourceLows.valueAt(index+1) - sourceLows.valueAt(index);
		}
		if (append) {
			deMin.append(deMinValue);
		} else {
			deMin.add(deMinValue);
		}
	}	
	
}
