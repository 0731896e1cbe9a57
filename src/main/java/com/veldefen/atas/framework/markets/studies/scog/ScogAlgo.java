/*
 * Computes SCOG from closes. The private helper places the COG value at an index between the
 * lowest and highest COG over that index and the next period indices, giving a value from 0 to 1.
 * The single-bar compute weights four such values at index to index + 3 by 4, 3, 2, 1, rescales
 * the sum, stores it, then stores a trigger from the previous scog value; the four-argument
 * overload clears both series and replays it down to index 0.
 */
package com.veldefen.atas.framework.markets.studies.scog;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ScogAlgo
    extends StudyAlgorithm
{
    // COMPUTE
    private double compute
    (
        final DoubleSeries closes,
        final int period, 
        final int index
    )
    {
        final double current = StudyAlgorithm.COG.compute(closes, period, index);
        
        double max = current;
        double min = current;

        // The window is index to index + period, so period 10 at index 0 compares 11 COG values;
        // the bounds include current, so the ratio stays within 0 to 1.
        for(int i = 1; i <= period; i++)
        {
            if(max < StudyAlgorithm.COG.compute(closes, period, index + i))
            {
                max = StudyAlgorithm.COG.compute(closes, period, index + i);
            }
            
            if(min > StudyAlgorithm.COG.compute(closes, period, index + i))
            {
                min = StudyAlgorithm.COG.compute(closes, period, index + i);
            }
        }

        // A flat window returns 0 instead of dividing by zero; current 3 with min 1 and max 5
        // gives 0.5.
        return (max != min) ? ((current - min) / (max - min)) : 0d;
    }
    
    // COMPUTE
    public final void compute
    (
        final DoubleSeries closes, 
        final int period, 
        final Duplicable scog,
        final Duplicable trigger,
        final int index,
        final boolean append
    )
    {
        // Needs 2 * period + 4 closes beyond index: period 10 at index 2 needs at least 26.
        if (closes.length() < this.getRequiredPoints(period) + index)
        {
            return;
        }

        // COMPUTE VALUE
        final double computeVal = 
            4 * compute(closes, period, index) 
            + 3 * compute(closes, period, index + 1) 
            + 2 * compute(closes, period, index + 2)
            + compute(closes, period, index + 3);

        // COMPUTED VALUE
        final double computedVal = 2 * (computeVal / 10 - 0.5);
        
        if (Double.isNaN(computedVal))
        {
            return;
        }

        if (append)
        {
            scog.append(computedVal);
        }
        else
        {
            scog.add(computedVal);
        }

        // TRIGGER VALUE
        final double triggerVal = 0.96 * (scog.valueAt(1) + 0.02);
        
        if (Double.isNaN(triggerVal))
        {
            return;
        }

        if (append)
        {
            trigger.append(triggerVal);
        }
        else
        {
            trigger.add(triggerVal);
        }
    }

    // COMPUTE
    public final void compute
    (
        final DoubleSeries closes, 
        final int period,
        final Duplicable scog, 
        final Duplicable trigger
    )
    {
        trigger.clear();
        scog.clear();

        final int length = closes.length();

        // Indices failing the guard store nothing: 30 closes with period 10 give values only for
        // indices 6 down to 0, seven in all.
        for(int i = length - 2; i >= 0; i--)
        {
            compute(closes, period, scog, trigger, i, true);
        }
    }

    // CONSTRUCTOR
    public ScogAlgo(final String originalLine)
    {
        super(originalLine, new String[] { "COG" });
    }

    // GET REQUIRED POINTS
    public final int getRequiredPoints(final int period)
    {
        return (2 * period) + 4;
    }

    // GET SOURCE MINIMUM POINTS
    public final int getSourceMinimumPoints(int period)
    {
        return (2 * period) + 4;
    }
}
