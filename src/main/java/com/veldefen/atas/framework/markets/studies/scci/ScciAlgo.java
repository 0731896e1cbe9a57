/*
 * Computes SCCI one bar at a time: the CCI of the source series is updated into tempCci, four SCC
 * readings of that CCI series are weighted 4, 3, 2, 1 and rescaled, and the trigger then follows
 * the previous scci value. The seven-argument overload clears all three series and replays the
 * single-bar step from the oldest usable index down to 0.
 */
package com.veldefen.atas.framework.markets.studies.scci;

import com.veldefen.atas.framework.markets.studies.scc.SccAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ScciAlgo
    extends StudyAlgorithm
{
    // COMPUTE
    public final void compute
    (
        final DoubleSeries highs,
        final DoubleSeries lows,
        final DoubleSeries closes,
        final int period, 
        final Duplicable tempCci,
        final Duplicable scci, 
        final Duplicable trigger,
        final int index,
        final boolean append
    )
    {
        // CCI
        StudyAlgorithm.CCI.compute(closes, highs, lows, period, tempCci, index, append);

        // The SCC calls below read offsets 0 to 3 of tempCci, so nothing is done until four CCI
        // values exist.
        if(tempCci.length() < 4)
        {
            return;
        }

        // SCCI
        final SccAlgo scc = StudyAlgorithm.SCC;

        // If all four SCC readings are 0.5, val is 5 and scciVal is 2 * (0.5 - 0.5) = 0; readings
        // of 1 give 1.
        final double val =
             4 * scc.compute(tempCci, period, 0)
             + 3 * scc.compute(tempCci, period, 1)
             + 2 * scc.compute(tempCci, period, 2)
             + 1 * scc.compute(tempCci, period, 3);

        final double scciVal = 2 * (val / 10 - 0.5);

        if (Double.isNaN(scciVal))
        {
            return;
        }

        if (append)
        {
            scci.append(scciVal);
        }
        else
        {
            scci.add(scciVal);
        }

        // With append the new value sits at offset 0 and the previous one at 1, so two values
        // suffice; otherwise three are required.
        final int offset = (append) ? 1 : 2;

        if (scci.length() < (1 + offset))
        {
            return;
        }

        // TRIGGER follows the previous scci value
        if (append)
        {
            trigger.append(0.96 * (scci.valueAt(1) + 0.02));
        }
        else
        {
            trigger.add(0.96 * (scci.valueAt(1) + 0.02));
        }
    }

    // COMPUTE
    public final void compute
    (
        final DoubleSeries highs, 
        final DoubleSeries lows,
        final DoubleSeries closes, 
        final int period,
        final Duplicable tempCci, 
        final Duplicable scci, 
        final Duplicable trigger
    )
    {
        tempCci.clear();
        scci.clear();
        trigger.clear();

        final int length = closes.length();

        // Starts at length - period: with 100 closes and period 14 the loop runs from 86 down to
        // 0; fewer closes than period means no iterations.
        for(int i = length - this.getRequiredPoints(period); i >= 0; i--)
        {
            compute(highs, lows, closes, period, tempCci, scci, trigger, i, true);
        }
    }

    // CONSTRUCTOR
    public ScciAlgo(final String originalLine)
    {
        super(originalLine, new String[] { "CCI", "SCC" });
    }

    // GET REQUIRED POINTS
    public final int getRequiredPoints(final int period)
    {
        return period;
    }

    // GET SOURCE MINIMUM POINTS
    public final int getSourceMinimumPoints(final int period)
    {
        return 2 * period + 3;
    }
}
