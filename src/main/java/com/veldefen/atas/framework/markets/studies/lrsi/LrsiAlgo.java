/*
 * Computes the Laguerre RSI over a closes series whose index 0 is the newest point, since
 * rebuilding walks from the highest index down to 0. The per-point compute reads the four filter
 * values of the previous point, derives the new ones from the source value and gama, stores them,
 * and turns their differences into a ratio stored in main. The full compute clears all outputs and
 * calls the per-point one for every index, appending each result. Incremental callers call the
 * per-point method with idx 0 only.
 */
package com.veldefen.atas.framework.markets.studies.lrsi;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class LrsiAlgo extends StudyAlgorithm
{
    
    /**
     * Computes the Laguerre RSI for the point at idx from the previous filter values.
     */
    public final void compute(final DoubleSeries source, final double gama, final Duplicable tempL0,
            final Duplicable tempL1, final Duplicable tempL2, final Duplicable tempL3,
            final Duplicable main, final int idx, final boolean addTS)
    {
        // getRequiredPoints returns 1, so this only rejects an idx at or past the end of the
        // source, e.g. idx 5 with 5 points.
        if (getRequiredPoints(gama) + idx > source.length())
        {
            return;
        }
        
        double L0;
        double L1;
        double L2;
        double L3;
        
        // Appending starts a new point, so the current newest filter values are its predecessor;
        // when rewriting, index 1 is read instead so the point does not feed on its own old
        // values.
        if (addTS)
        {
            L0 = tempL0.value();
            L1 = tempL1.value();
            L2 = tempL2.value();
            L3 = tempL3.value();
        }
        else
        {
            L0 = tempL0.valueAt(1);
            L1 = tempL1.valueAt(1);
            L2 = tempL2.valueAt(1);
            L3 = tempL3.valueAt(1);
        }
        
        // An empty filter series yields NaN here, as for the very first point, so the filter
        // starts from all zeros.
        if (Double.isNaN(L0) || Double.isNaN(L1) || Double.isNaN(L2) || Double.isNaN(L3))
        {
            L0 = L1 = L2 = L3 = 0;
        }
        
        double newL0;
        double newL1;
        double newL2;
        double newL3;
        
        // source.length() - 1 - idx counts the points older than idx: the oldest point gets
        // all-zero filters, and the next six omit the gama feedback terms before the full
        // recursion applies.
        if (source.length() - 1 - idx == 0)
        {
            newL0 = 0;
            newL1 = 0;
            newL2 = 0;
            newL3 = 0;
        }
        else if (source.length() - 1 - idx <= 6)
        {
            newL0 = (1 - gama) * source.valueAt(idx);
            newL1 = -gama * newL0 + L0;
            newL2 = -gama * newL1 + L1;
            newL3 = -gama * newL2 + L2;
        }
        else
        {
            newL0 = (1 - gama) * source.valueAt(idx) + gama * L0;
            newL1 = -gama * newL0 + L0 + gama * L1;
            newL2 = -gama * newL1 + L1 + gama * L2;
            newL3 = -gama * newL2 + L2 + gama * L3;
        }
        
        // Writes go the same way as reads above: append for a new point, add when recomputing the
        // newest one.
        if (addTS)
        {
            tempL0.append(newL0);
            tempL1.append(newL1);
            tempL2.append(newL2);
            tempL3.append(newL3);
        }
        else
        {
            tempL0.add(newL0);
            tempL1.add(newL1);
            tempL2.add(newL2);
            tempL3.add(newL3);
        }
        
        double SU = 0;
        double SD = 0;
        
        // Rising stage pairs add to SU and falling ones to SD. Example: filters 3, 2, 2.5, 1 give
        // SU = 1 + 1.5 = 2.5 and SD = 0.5, so the value is 2.5 / 3 ≈ 0.833.
        if (newL0 >= newL1)
        {
            SU = newL0 - newL1;
        }
        else
        {
            SD = newL1 - newL0;
        }
        
        if (newL1 >= newL2)
        {
            SU = SU + newL1 - newL2;
        }
        else
        {
            SD = SD + newL2 - newL1;
        }
        
        if (newL2 >= newL3)
        {
            SU = SU + newL2 - newL3;
        }
        else
        {
            SD = SD + newL3 - newL2;
        }
        
        // With all stages equal, SU + SD is 0, and 0 is stored instead of dividing by zero.
        double value = SU + SD != 0 ? SU / (SU + SD) : 0;
        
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
     * Clears the outputs and recomputes every point, from the highest index down to 0.
     */
    public final void compute(final DoubleSeries source, final double gama, final Duplicable tempL0,
            final Duplicable tempL1, final Duplicable tempL2, final Duplicable tempL3,
            final Duplicable main)
    {
        
        tempL0.clear();
        tempL1.clear();
        tempL2.clear();
        tempL3.clear();
        main.clear();
        
        int size = source.length() - 1;
        
        if (size < 0)
        {
            return;
        }
        
        // Oldest point first, because each point needs the filter values that the previous call
        // appended.
        while (size >= 0)
        {
            compute(source, gama, tempL0, tempL1, tempL2, tempL3, main, size--, true);
        }
    }
    
    /**
     * @param code
     */
    public LrsiAlgo(final String code)
    {
        super(code);
    }
    
    /**
     * The minimum source size and the required point count are both fixed at 1, whatever value is
     * passed.
     */
    public final int getSourceMinimumPoints(final double period)
    {
        return 1;
    }
    
    public final int getRequiredPoints(final double period)
    {
        return 1;
    }
    
}
