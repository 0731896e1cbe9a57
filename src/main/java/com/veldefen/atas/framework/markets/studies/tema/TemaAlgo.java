/*
 * Computes the triple EMA by chaining three EMA passes through caller-owned intermediate series
 * and combining their latest values into the output. The full rebuild clears all four series and
 * replays the per-offset step from offset length-1 down to 0.
 */
package com.veldefen.atas.framework.markets.studies.tema;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TemaAlgo extends StudyAlgorithm {

    /**
     * Constructs a new TemaAlgo
     */
	public TemaAlgo(String code) {
		super(code, new String[] { "EMA" });
	}

	public final int getSourceMinimumPoints(int period) {
		return getRequiredPoints(period);
	}


	public final int getRequiredPoints(int period) {
		// Each of the three chained EMAs needs period-1 extra points, so period 10 needs 27.
		return (period-1)*3; 
	}


	public final void compute(DoubleSeries source, double smoothFactor,
			int period, Duplicable tempMae1, Duplicable tempMae2,
			Duplicable tempMae3, Duplicable output, int offset,
			boolean forcedEvent) {
		
		// Cascade of three EMAs: source -> tempMae1 -> tempMae2 -> tempMae3
		StudyAlgorithm.EMA.compute(source, period, smoothFactor, tempMae1, offset, forcedEvent);
		// The later stages read the previous stage at offset 0, so this order must hold.
		StudyAlgorithm.EMA.compute(tempMae1, period, smoothFactor, tempMae2, 0, forcedEvent);
		StudyAlgorithm.EMA.compute(tempMae2, period, smoothFactor, tempMae3, 0, forcedEvent);
		
		
		// Not enough source points for this offset
		final int offsetSource = source.length() - offset - getRequiredPoints(period);
		// With period 10 and 30 closes, offset 3 gives 30-3-27=0 and goes on, while offset 4 gives
		// -1 and returns. The three EMA passes above have already run either way.
		if(offsetSource < 0){
			return;
		}
		
		// The latest values of the three stages are combined as 3*EMA1 - 3*EMA2 + EMA3.
		final double main = 3 * tempMae1.value() - 3 * tempMae2.value() + tempMae3.value();

        if(Double.isNaN(main)) {
            return;
        }
		
		if(forcedEvent) {
			output.append(main);
        } else {
        	output.add(main);
        }
		
		
	}

	public final void compute(DoubleSeries source, double smoothFactor,
			int period, Duplicable tempMae1, Duplicable tempMae2,
			Duplicable tempMae3, Duplicable output) {
		
		output.clear();
		tempMae1.clear();
		tempMae2.clear();
		tempMae3.clear();
		
		int index = source.length() - 1;

        if(index < 0) {
            return;
        }
        
        while(index >=0) {
        	compute(source, smoothFactor, period, tempMae1, tempMae2, tempMae3, output, index, true);
        	index--;
        }
        
	}
	
}
