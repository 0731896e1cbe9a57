/*
 * Computes the PPMA value at a given shift as the plain average of the SMAs of closes, highs and
 * lows over one period. The single-point overload skips the point when the shortest source is too
 * short, otherwise it stores the value in a Duplicable. The batch overload clears the result and
 * walks shift from the largest usable value down to 0.
 */
package com.veldefen.atas.framework.markets.studies.ppma;

import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class PpmaAlgo extends StudyAlgorithm {

    // Average of the SMAs of the closes, highs and lows.
    private final double compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final int shift) {
        final SmaAlgo sma = StudyAlgorithm.SMA;
        return (sma.compute(sourceCloses, period, shift) + sma.compute(sourceHighs, period, shift) + sma.compute(sourceLows, period, shift)) / 3.0;
    }

    public final void compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final Duplicable result, final int shift, final boolean isRealtimeUpdate) {
        // The shortest of the three series bounds the check; for example period 10 and shift 1
        // need at least 11 points in every series.
        if (getSourceMinimumPoints(period) + shift > Math.min(sourceCloses.length(), Math.min(sourceHighs.length(), sourceLows.length()))) {
            return;
        }
        final double ppma = this.compute(sourceCloses, sourceHighs, sourceLows, period, shift);
        if (isRealtimeUpdate) {
            result.append(ppma);
        } else {
            result.add(ppma);
        }
    }

    public final void compute(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final Duplicable result) {
        result.clear();
        // Worked example: closes and highs of 12 points, lows of 11, period 10 give shift 11 − 10
        // = 1, so the loop computes shift 1 then shift 0 and stores two values. With fewer than 10
        // points in any series shift is negative and the result stays empty.
        int shift = Math.min(sourceCloses.length(), Math.min(sourceHighs.length(), sourceLows.length())) - this.getRequiredPoints(period);
        if (shift < 0) {
            return;
        }
        while (shift >= 0) {
            // Passing true makes every batch point go through append rather than add.
            this.compute(sourceCloses, sourceHighs, sourceLows, period, result, shift, true);
            shift--;
        }
    }

    public PpmaAlgo(final String indicatorName) {
        super(indicatorName, new String[] { "SMA" });
    }

    public final int getRequiredPoints(final int period) {
        return period;
    }

    public final int getSourceMinimumPoints(final int period) {
        return period;
    }
}
