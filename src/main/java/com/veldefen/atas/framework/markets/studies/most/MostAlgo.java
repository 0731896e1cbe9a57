/*
 * Computes the MOST line, a band that trails a moving average by a percentage and moves only when
 * the average pushes through it. The per-point compute first advances the wrapper's moving
 * average. It then reads the previous main value and the current and previous average, picks a
 * trend state, and writes one value each to main and mov. The full compute clears everything and
 * replays the per-point compute from the oldest usable offset down to 0.
 */
package com.veldefen.atas.framework.markets.studies.most;

import com.veldefen.atas.framework.markets.studies.most.methodwrapper.MovAlgoWrapper;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MostAlgo
    extends StudyAlgorithm
{
    public MostAlgo(final String code)
    {
        super(code, new String[]{"EMA",
            "SMA",
            "WMA",
            "WSMA",
            "TSF",
            "VMA",
            "TMA",
            "ZLEMA",
            "EVWMA"});
    }

    public final void compute(final DoubleSeries sourceCloses,
            final DoubleSeries sourceVolumes,
            final MovAlgoWrapper movAlgo,
            final Duplicable main,
            final Duplicable mov,
            final int period,
            final double percentage,
            final int sourceIndexingOffset,
            final boolean lastChange)
    {
        double mainValue = 0;
        double movValue = 0;
        double movValue1 = 0;
        double mainValue1 = 0;
        double compareValue = 0;

        int trendState = 2; // 1 - previous value below the previous moving average, 2 - otherwise

        // The wrapper is advanced before the length check, so the moving average keeps progressing
        // on points where no MOST value is written.
        movAlgo.compute(period, sourceIndexingOffset, lastChange, sourceCloses, sourceVolumes);

        // are there enough source data points
        if(getSourceMinimumPoints(period, movAlgo) + sourceIndexingOffset > Math.min(sourceCloses.length(), sourceVolumes.length()))
            return;

        if(lastChange)
            mainValue1 = main.value();
        else
            mainValue1 = main.valueAt(1);

        // A NaN previous value is treated as 0: with both previous values 0, percentage 2 and an
        // average of 50, state 2 applies, compareValue is 0, and main becomes 49.
        if(Double.isNaN(mainValue1))
            mainValue1 = 0;

        movValue = movAlgo.getOutputSeries().value();
        movValue1 = movAlgo.getOutputSeries().valueAt(1);

        if(Double.isNaN(movValue1))
            movValue1 = 0;

        // the previous value is kept unless the moving average crosses the band
        mainValue = mainValue1;

        // State 1, band below the previous average: with previous main 98, previous average 100
        // and percentage 2, compareValue is 100; an average of 101 moves main to 98.98, 97 moves
        // it to 98.94, and 99 leaves it at 98.
        if(mainValue < movValue1)
        {
            compareValue = (mainValue1 * 100) / (100 - percentage);
            trendState = 1;
        }
        else
        {
            compareValue = (mainValue1 * 100) / (100 + percentage);
        }

        if(trendState == 1)
        {
            if(movValue > compareValue)
            {
                mainValue = (movValue * (100 - percentage)) / 100;
            }
            else
            {
                if(movValue < mainValue1)
                    mainValue = (movValue * (100 + percentage)) / 100;
            }
        }
        else
        {
            // State 2 mirrors this: with previous main 102, previous average 100 and percentage 2,
            // compareValue is 100; an average of 99 gives 100.98, 103 gives 100.94, and 101 leaves
            // 102.
            if(movValue < compareValue)
            {
                mainValue = (movValue * (100 + percentage)) / 100;
            }
            else
            {
                if(movValue > mainValue1)
                    mainValue = (movValue * (100 - percentage)) / 100;
            }
        }

        // update the current value or add new data point
        if(lastChange)
        {
            main.append(mainValue);
            // mov takes the wrapper's current value, the same value read into movValue.
            mov.append(movAlgo.getOutputSeries().value());
        }
        else
        {
            main.add(mainValue);
            mov.add(movAlgo.getOutputSeries().value());
        }
    }

    public final void compute(final DoubleSeries sourceCloses,
            final DoubleSeries sourceVolumes,
            final MovAlgoWrapper movAlgo,
            final Duplicable main,
            final Duplicable mov,
            final int period,
            final double percentage)
    {
        main.clear();
        mov.clear();
        movAlgo.clearData();

        // The loop starts from getRequiredPoints, the smaller count, while each call checks
        // getSourceMinimumPoints, the larger one, so the first offsets may only advance the
        // wrapper; every point is written with lastChange true, and only the closes length sets
        // the start.
        for(int sourceIndexingOffset = sourceCloses.length() - getRequiredPoints(period, movAlgo); sourceIndexingOffset >= 0; sourceIndexingOffset--)
            compute(sourceCloses, sourceVolumes, movAlgo, main, mov, period, percentage, sourceIndexingOffset, true);
    }

    /**
     * Points required for this algorithm to start plotting values.
     */
    public final int getRequiredPoints(final int period,
            final MovAlgoWrapper movAlgo)
    {
        return Math.min(period, movAlgo.getRequiredPoints(period));
    }

    /**
     * Minimum number of source points needed, taking the moving average into account.
     */
    public final int getSourceMinimumPoints(final int period, final MovAlgoWrapper movAlgo)
    {
        return Math.max(period, movAlgo.getSourceMinimumPoints(period));
    }
}
