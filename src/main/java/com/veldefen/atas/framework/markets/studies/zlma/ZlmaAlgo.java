/*
 * Computes a zero-lag moving average over a closes series. At each offset it takes the SMA there
 * and shifts it by correctionFactor times the SMA's distance from the mean of the period SMAs
 * starting at that offset. A full rebuild clears main and walks offsets from the oldest usable one
 * down to 0, inserting at each step.
 */
package com.veldefen.atas.framework.markets.studies.zlma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ZlmaAlgo extends StudyAlgorithm {
    
    public ZlmaAlgo(final String code) {
        super(code, new String[] {"SMA"});
    }
    
    public int getRequiredPoints(int period) {
        return period;
    }
    
    public final int getSourceMinimumPoints(int period) {
        return period;
    }
    
    
    
    public final void compute(
                final DoubleSeries closes, 
                final int period, 
                final double correctionFactor,
                final Duplicable main,
                final int offset,
                final boolean insert) {
        // Needs period + offset closes; with period 3 and offset 7 that is 10.
        if (closes.length() < getSourceMinimumPoints(period)+offset) {
            return;
        }
        final double SMA = StudyAlgorithm.SMA.compute(closes, period, offset); 
        double SMA2 = 0d;
        for (int i = 0; i < period; i++) {
            SMA2 += StudyAlgorithm.SMA.compute(closes, period, offset + i);
        }
        // distance of the current SMA from the mean of the last period SMAs
        final double H = SMA - (SMA2 / period);
        // A NaN in any of the averages propagates into H, and such a step writes nothing.
        if (Double.isNaN(H)) {
            return;
        }
        // Example: SMA 10 and SMAs summing to 27 over period 3 give a mean of 9, so H is 1 and
        // factor 0.7 gives 10.7.
        final double V1 = (SMA + (correctionFactor * H));
        if (Double.isNaN(V1)) {
            return;
        }
        
        if (insert) {
            main.append(V1);
        } else {
            main.add(V1);
        }
    }
    
    
    public final void compute(
                final DoubleSeries closes, 
                final int period, 
                final double correctionFactor,
                final Duplicable main) {
        main.clear();
        
        // With 10 closes and period 3 this starts at 7, making 8 steps.
        int index = closes.length() - getSourceMinimumPoints(period);
        if (index < 0) {
            return;
        }

        while(index >= 0) {
            
            compute(closes, period, correctionFactor, main, index, true);
            
            index--;
        }
    }
    

}
