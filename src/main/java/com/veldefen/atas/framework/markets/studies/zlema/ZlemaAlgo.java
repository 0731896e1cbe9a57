package com.veldefen.atas.framework.markets.studies.zlema;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ZlemaAlgo extends StudyAlgorithm {
    
    public ZlemaAlgo(final String code) {
        super(code, new String[] {"EMA"});
    }
    
    /**
     * Lag is floor(period / 2): period 10 gives 5, period 1 gives 0.
     */
    public int getRequiredPoints(int period) {
        return computeLag(period);
    }
    
    /**
     * Closes needed before an EMA value exists: period 10 needs 5 + 10 = 15.
     */
    public final int getSourceMinimumPoints(int period) {
        return computeLag(period) + period;
    }
    
    private int computeLag(int period) {
        return (int) Math.floor(period / 2.0);
    }
    
    public final void compute(
                final DoubleSeries closes, 
                final int period, 
                final Duplicable sourceEma,
                final Duplicable targetEma,
                final Duplicable main,
                final int offset,
                final boolean insert) {
        // With lag + offset closes or fewer, nothing is written to any series.
        if (closes.length() <= getRequiredPoints(period)+offset) {
            return;
        }
        final int lag = computeLag(period);
        // de-lagged input: twice the current close minus the close lag bars earlier
        final double CLAGA = (closes.valueAt(offset) * 2)  - closes.valueAt(offset + lag);
        
        if (insert) {
            sourceEma.append(CLAGA);
        } else {
            sourceEma.add(CLAGA);
        }   
        
        // sourceEma is fed from lag closes onward, but targetEma and main only once lag + period
        // closes are available at this offset.
        if (closes.length() < offset+this.getSourceMinimumPoints(period)) {
            return;
        }
        
        // The smoothing factor is 2 / (period + 1), about 0.1818 for period 10.
        StudyAlgorithm.EMA.compute(sourceEma, period, 2.0 / (period + 1), targetEma, 0, insert);
        final double value = targetEma.value();
        if (insert) {
            main.append(value);
        } else {
            main.add(value);
        }
    }
    
    
    /**
     * Full rebuild from the oldest usable offset down to 0. Prepending each result leaves the
     * newest bar at the front; with 20 closes and period 10 the offsets run 14 to 0.
     */
    public final void compute(
                final DoubleSeries closes, 
                final int period,
                final Duplicable sourceEma,
                final Duplicable targetEma,
                final Duplicable main) {
        main.clear();
        sourceEma.clear();
        targetEma.clear();
        
        int index = closes.length() - getRequiredPoints(period) - 1;
        if (index < 0) {
            return;
        }

        while(index >= 0) {
            
            compute(closes, period, sourceEma, targetEma, main, index, true);
            
            index--;
        }
    }
    

}
