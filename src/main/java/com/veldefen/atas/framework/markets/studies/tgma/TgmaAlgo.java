/*
 * Computes a TGMA value as an SMA pushed away from the mean of nearby SMAs by a factor derived
 * from the period and sampling period, emitting one value per offset. The rebuild clears the
 * output and walks the offsets from the largest valid one down to 0.
 */
package com.veldefen.atas.framework.markets.studies.tgma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TgmaAlgo extends StudyAlgorithm {

    /**
     * Constructs a new TgmaAlgo
     */
	public TgmaAlgo(final String code) {
		super(code, new String[] { "SMA" });
	}
	
	// (1 + factor) * SMA(offset) - factor * average of the SMAs over the sampling period
	private final double compute(DoubleSeries source, int period, int samplingPeriod, int offset) {
		final double periodValue = (double)period;
		final double samplingValue = (double)samplingPeriod;
		
		final double ratio = (periodValue * 1 / samplingValue); 
		// With the defaults period 220 and sampling period 50, ratio is 4.4 and fFactor =
		// 219*4.4/215.6 ≈ 4.47.
		final double fFactor = (period - 1) * ratio / (periodValue - ratio);
		
		final double sma = SMA.compute(source, period, offset);
		
		double samplingSum = 0.0;
		// Averages the SMAs at offsets offset through offset+samplingPeriod-1, and the first of
		// these is sma itself.
		for(int x = 0; x < samplingPeriod; x++) {
			samplingSum += SMA.compute(source, period, offset + x); 
		}
		
		return (1 + fFactor) * sma - fFactor * (samplingSum / samplingValue);
	}

	public final int getSourceMinimumPoints(int period, int samplingPeriod) {
		return getRequiredPoints(period, samplingPeriod);
	}

	public final int getRequiredPoints(int period, int samplingPeriod) {
		// The deepest SMA ends samplingPeriod-1 points further back, so the defaults need 269
		// points.
		return period + samplingPeriod - 1;
	}

	public final void compute(DoubleSeries source, int period, int samplingPeriod, Duplicable output, int offset, boolean forcedEvent) {
		
		if(source.length() < getSourceMinimumPoints(period, samplingPeriod) + offset)
		{
			return;
		}
		
		final double value = compute(source, period, samplingPeriod, offset);
		
        if(Double.isNaN(value)) {
            return;
        }
        
        if(forcedEvent) {
        	output.append(value);
        } else {
        	output.add(value);
        }

	}

	public final void compute(DoubleSeries source, int period, int samplingPeriod, Duplicable output) {
		
		output.clear();
		
		// With 300 closes and the defaults, i starts at 31, the largest offset that passes the
		// length check.
		int i = source.length() - getSourceMinimumPoints(period, samplingPeriod);//Compute offset
				
        if(i < 0) {
            return;
        }

		while(i >= 0) {
			compute(source, period, samplingPeriod, output, i, true);
			i--;
		}
		

	}
	
}// CLASS END
