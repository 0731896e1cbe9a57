/*
 * Computes RSI from a close series where offset 0 is the latest bar and larger offsets go back in
 * time. The full rebuild walks from the oldest usable offset to 0. Each step updates the
 * average-gain and average-loss series, then turns them into an RSI value. The first average is a
 * plain mean of the gains or losses over period bars; later ones are smoothed as new = (previous *
 * (period - 1) + current) / period.
 */
package com.veldefen.atas.framework.markets.studies.rsi;

public class RsiAlgo extends unnamed.StudyAlgorithm {

	public RsiAlgo(String code) {
		super(code);
	}

	public final void compute(unnamed.DoubleSeries closes, int period, unnamed.Duplicable averageGain, unnamed.Duplicable averageLoss, unnamed.Duplicable output, int offset, boolean trace) {
		// getRequiredPoints(period) is period, so at least offset + period closes must exist or
		// nothing is written.
		if(getRequiredPoints(period) + offset > closes.length()) {
			return;
		}
		
		computeRSIGain(closes, period, averageGain, offset, trace);
		computeRSILoss(closes, period, averageLoss, offset, trace);
		
		double rsi = 100.0d;
		// Example: average gain 2 and average loss 1 give 100 - 100 / (1 + 2) = 66.67; a zero
		// average loss yields 100.
		if(averageLoss.value() != 0.0d) {
			rsi = 100.0d - (100.0d / (1.0d + (averageGain.value() / averageLoss.value())));
		}
		// A NaN average, left when the seed window had too few closes, makes rsi NaN here, and
		// nothing is written.
		if(Double.isNaN(rsi)) {
			return;
		}
		if(trace) {
			output.append(rsi);
		} else {
			output.add(rsi);
		}
	}

	public final void computeRSIGain(unnamed.DoubleSeries closes, int period, unnamed.Duplicable averageGain, int offset, boolean trace) {
		// In trace mode a new average is appended after the latest one; otherwise the latest is
		// replaced, smoothing from the one before it.
		final double value = computeRSIGain(closes, period, (trace ? averageGain.value() : averageGain.valueAt(1)), offset);
		if(trace) {
			averageGain.append(value);
		} else {
			averageGain.add(value);
		}
	}
	
	public final void computeRSILoss(unnamed.DoubleSeries closes, int period, unnamed.Duplicable averageLoss, int offset, boolean trace) {
		final double value = computeRSILoss(closes, period, (trace ? averageLoss.value() : averageLoss.valueAt(1)), offset);
		if(trace) {
			averageLoss.append(value);
		} else {
			averageLoss.add(value);
		}
	}
	
	private final double computeRSIGain(unnamed.DoubleSeries closes, int period, double previousAverageGain, int offset) {
		if(Double.isNaN(previousAverageGain)) {
			return computeAverageGain(closes, period, offset);
		}
		// Example with period 14, previous average 1.0 and a rise of 0.5 from the bar before: (1.0
		// * 13 + 0.5) / 14 = 0.964; a fall adds 0.
		return ((previousAverageGain * (period - 1)) + ((closes.valueAt(offset) >= closes.valueAt(offset + 1)) ? (closes.valueAt(offset) - closes.valueAt(offset + 1)) : 0.0d)) / period;
	}

	private final double computeRSILoss(unnamed.DoubleSeries closes, int period, double previousAverageLoss, int offset) {
		if(Double.isNaN(previousAverageLoss)) {
			return computeAverageLoss(closes, period, offset);
		}
		return ((previousAverageLoss * (period - 1)) + ((closes.valueAt(offset) < closes.valueAt(offset + 1)) ? (closes.valueAt(offset + 1) - closes.valueAt(offset)) : 0.0d)) / period;
	}

	public final double compute(unnamed.DoubleSeries closes, int period, unnamed.Duplicable averageGain, unnamed.Duplicable averageLoss, int offset, boolean trace) {
		// Unlike the output variant, this one demands period + 1 closes, which is what
		// computeAverageGain needs at the offset; it still appends or replaces the average values.
		if(getSourceMinimumPoints(period) + offset > closes.length()) {
			return Double.NaN;
		}
		
		computeRSIGain(closes, period, averageGain, offset, trace);
		computeRSILoss(closes, period, averageLoss, offset, trace);

		if(averageLoss.value() != 0.0d) {
			return 100.0d - (100.0d / ( 1.0d + (averageGain.value() / averageLoss.value()) ) );
		}
		return 100.0d;
	}
	
	public final void compute(unnamed.DoubleSeries closes, int period, unnamed.Duplicable averageGain, unnamed.Duplicable averageLoss, unnamed.Duplicable output) {
		output.clear();
		averageGain.clear();
		averageLoss.clear();
		
		// Example: 20 closes with period 14 start at offset 6; any seed taken there is NaN because
		// computeAverageGain needs more than 6 + 14 closes, so a seeded value can first appear at
		// offset 5.
		for(int offset = (closes.length() - getRequiredPoints(period)); (offset >= 0); offset--) {
			compute(closes, period, averageGain, averageLoss, output, offset, true);
		}
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		return period + 1;
	}

	private final double computeAverageGain(unnamed.DoubleSeries series, int period, int offset) {
		// The window compares period pairs, bars offset through offset + period, so period + 1
		// closes must lie at or behind the offset.
		if((series.length() <= (offset + period))) {
			return Double.NaN;
		}
		
		double averageGain = 0.0d;
		final int limit = (offset + period);
		for(int offsetTemp = offset; (offsetTemp < limit); offsetTemp++) {
			if(series.valueAt(offsetTemp) >= series.valueAt(offsetTemp + 1)) {
				averageGain += (series.valueAt(offsetTemp) - series.valueAt(offsetTemp + 1));
			}
		}
		return averageGain / period;
	}

	private final double computeAverageLoss(unnamed.DoubleSeries series, int period, int offset) {
		if((series.length() <= (offset + period))) {
			return Double.NaN;
		}
		
		double averageLoss = 0.0d;
		final int limit = (offset + period);
		for(int offsetTemp = offset; (offsetTemp < limit); offsetTemp++) {
			// An unchanged close adds zero here, just as in the gain loop.
			if(series.valueAt(offsetTemp) <= series.valueAt(offsetTemp + 1)) {
				averageLoss += (series.valueAt(offsetTemp + 1) - series.valueAt(offsetTemp));
			}
		}
		return averageLoss / period;
	}
	
}
