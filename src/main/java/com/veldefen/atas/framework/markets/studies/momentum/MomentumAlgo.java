/*
 * Computes momentum as the difference between a close and the close period positions further along
 * the series. It can do this for every available point or for a single point at a given offset.
 */
package com.veldefen.atas.framework.markets.studies.momentum;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MomentumAlgo
    extends StudyAlgorithm
{
    private double compute(final DoubleSeries sourceCloses,
                           final int period,
                           final int sourceIndexingOffset)
    {
        // Needs period + 1 values counted from the offset; with period 10 and offset 0 the result
        // is valueAt(0) - valueAt(10).
        return sourceCloses.valueAt(sourceIndexingOffset + 0) - sourceCloses.valueAt(sourceIndexingOffset + period);
    }

    /**
     * Writes one momentum value for the point at sourceIndexingOffset and returns without touching
     * the output when fewer than period + 1 values remain from that offset; lastChange chooses
     * append, otherwise add.
     */
    public final void compute(final DoubleSeries sourceCloses,
                              final int period,
                              final Duplicable momentum,
                              final int sourceIndexingOffset,
                              final boolean lastChange)
    {
        // are there enough source data points
        if(getSourceMinimumPoints(period) + sourceIndexingOffset > sourceCloses.length())
            return;

        // update the current value or add new data point
        if(lastChange)
            momentum.append(compute(sourceCloses, period, sourceIndexingOffset));
        else
            momentum.add(compute(sourceCloses, period, sourceIndexingOffset));
    }

    public final void compute(final DoubleSeries sourceCloses,
                              final int period,
                              final Duplicable momentum)
    {
        momentum.clear();

        // Starts at the oldest offset that still leaves period + 1 values and walks down to 0,
        // appending each result: with 15 closes and period 10, offsets 4 to 0 give 5 values, and
        // with fewer than 11 closes the start is negative, so the series stays empty after clear.
        for(int sourceIndexingOffset = sourceCloses.length() - getSourceMinimumPoints(period); sourceIndexingOffset >= 0; sourceIndexingOffset--)
            momentum.append(compute(sourceCloses, period, sourceIndexingOffset));
    }

    public MomentumAlgo(final String code)
    {
        super(code);
    }

    public final int getRequiredPoints(final int period)
    {
        return period + 1;
    }

    public int getSourceMinimumPoints(final int period)
    {
        return period + 1;
    }
}
