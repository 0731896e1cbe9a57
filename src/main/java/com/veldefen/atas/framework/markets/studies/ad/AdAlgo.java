/*
 * Computes the accumulation/distribution line, where each bar adds its volume times the close's
 * position inside its high-low range to the previous total. The full overload clears the output
 * and appends bars from the highest index down to 0, each building on the value just appended. The
 * single-index overload computes one value and either appends it or passes it to add.
 */
package com.veldefen.atas.framework.markets.studies.ad;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class AdAlgo extends StudyAlgorithm {

	// Accumulation/distribution: previous value plus the volume weighted close location within the bar's range
	private final double compute(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries volumes, final double prevValue, final int startIndex){
		// A NaN prior total counts as 0, so the running sum can start.
		final double i_prevValue = Double.isNaN(prevValue)?0:prevValue;
		final double highest = highs.valueAt(startIndex);
		final double lowest = lows.valueAt(startIndex);
		final double close = closes.valueAt(startIndex);
		final double curHL_Diff = highest-lowest;
		// Example: high 10, low 6 and close 9 give (18-6-10)/4 = 0.5, so a volume of 100 adds 50.
		// A zero range adds 0 instead of dividing by zero.
		final double closeLocation = curHL_Diff!=0?(close*2.0-lowest-highest)/curHL_Diff:0.0;
		return i_prevValue+volumes.valueAt(startIndex)*closeLocation;
	}

	public final void compute(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries volumes, final Duplicable output, final int startIndex, final boolean newValue) {
		if((startIndex+getRequiredPoints())<=Math.min(Math.min(closes.length(),highs.length()),Math.min(lows.length(),volumes.length()))){
			// When appending, the prior total is the latest output value; otherwise it is
			// valueAt(1), the value before the latest.
			final double value = compute(closes, highs, lows, volumes, newValue?output.value():output.valueAt(1), startIndex);
			if(newValue){
				output.append(value);
			}else{
				output.add(value);
			}
		}else{
			return;
		}
	}

	public final void compute(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries volumes, final Duplicable output) {
		output.clear();
		// Example: if the shortest input has 5 values and 1 point is required, size is 4, so
		// indices 4 down to 0 give 5 values. With no input the output stays cleared.
		final int size = Math.min(Math.min(closes.length(),highs.length()),Math.min(lows.length(),volumes.length()))-getRequiredPoints();
		if(size>=0){
			for(int i=size;i>=0;i--){
				output.append(compute(closes, highs, lows, volumes, output.value(), i));
			}
		}else{
			return;
		}
	}

	public AdAlgo(final String code) {
		super(code);
	}

	public final int getRequiredPoints() {
		return 1;
	}

	public final int getSourceMinimumPoints() {
		return 1;
	}
}
