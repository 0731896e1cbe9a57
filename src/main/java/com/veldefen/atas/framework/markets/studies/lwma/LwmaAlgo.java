/*
 * Computes a linearly weighted moving average over a series whose index 0 is the newest point. The
 * private compute returns the weighted average for one index, the per-point public compute checks
 * there is a full period of data and appends or adds the result to main, and the full compute
 * clears main and calls it for every index from the oldest to 0.
 */
package com.veldefen.atas.framework.markets.studies.lwma;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class LwmaAlgo extends StudyAlgorithm
{
    
    /**
     * Linearly weighted average of period points starting at idx; the point at idx gets the highest weight.
     */
    private final double compute(final DoubleSeries source, final int period, final int idx)
    {
        double value = 0;
        int sum = 0;
        double denominator = 0;
        
        for (int i = period - 1; i >= 0; i--)
        {
            // Weights run from 1 at idx + period - 1 up to period at idx. Example with period 3
            // and values 10, 20, 30 from idx on: 10×3 + 20×2 + 30×1 = 100, divided by 6 gives
            // about 16.67.
            value += source.valueAt(idx + i) * ++sum;
            denominator += sum;
        }
        
        return value / denominator;
    }
    
    /**
     * @param source
     * @param period
     * @param main
     */
    public final void compute(final DoubleSeries source, final int period, final Duplicable main, final int idx, final boolean addTS)
    {
        // Needs idx + period ≤ length; with 10 points and period 8, only idx 0 to 2 are computed.
        if (getRequiredPoints(period) + idx > source.length())
        {
            return;
        }
        
        final double value = compute(source, period, idx);
        
        if (Double.isNaN(value))
        {
            return;
        }
        
        if (addTS)
        {
            main.append(value);
        }
        else
        {
            main.add(value);
        }
        
    }
    
    /**
     * @param source
     * @param period
     * @param main
     */
    public final void compute(final DoubleSeries source, final int period, final Duplicable main)
    {
        main.clear();
        
        int size = source.length() - 1;
        
        if (size < 0)
        {
            return;
        }
        
        // Indices too old to have a full window are skipped by the guard, so main ends up holding
        // length - period + 1 values.
        while (size >= 0)
        {
            compute(source, period, main, size--, true);
        }
    }
    
    /**
     * @param code
     */
    public LwmaAlgo(final String code)
    {
        super(code);
    }
    

    /**
     * Both minimum counts equal the period itself.
     */
    public final int getSourceMinimumPoints(final int period)
    {
        return period;
    }
    

    public int getRequiredPoints(final int period)
    {
        return period;
    }
    
}
