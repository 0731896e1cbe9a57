/*
 * Computes the CHV line from high and low series. For each offset, an exponential average of (high
 * - low) is stored in the mae series, and PCT_CHANGE then writes its change over rocPeriod into
 * main. The full compute clears both series and walks offsets from the largest down to 0, calling
 * the per-offset compute each time. That method seeds the average with a simple mean when no prior
 * value exists and otherwise applies one smoothing step.
 */
package com.veldefen.atas.framework.markets.studies.chv;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ChvAlgo extends StudyAlgorithm {

    /**
     * When previousMae is NaN this returns the simple mean of maPeriod ranges, e.g. ranges 1, 2, 3
     * with maPeriod 3 give 2; otherwise it takes one smoothing step, e.g. range 3, previous 2 and
     * factor 0.2 give 0.6 + 1.6 = 2.2.
     */
    private final double computeHighMinusLowMAE(final DoubleSeries highs, final DoubleSeries lows, final double smoothFactor,
                                                final int maPeriod, double previousMae, final int offset) {
        if (Double.isNaN(previousMae)) {
            // no previous average yet: seed with a simple mean of (high - low)
            double sum = 0.0;

            for (int i = 0; i < maPeriod; i++) {
                sum += highs.valueAt(offset + i) - lows.valueAt(offset + i);
            }
            return sum / maPeriod;
        } else {
            double high = highs.valueAt(offset);
            double low = lows.valueAt(offset);
            previousMae = (high - low) * smoothFactor + (1.0 - smoothFactor) * previousMae;
            return previousMae;
        }
    }

    public final int getRequiredPoints(final int maPeriod, final int rocPeriod) {
        return maPeriod;
    }

    public final int getSourceMinimumPoints(final int maPeriod, final int rocPeriod) {
        // With the default periods of 10 and 10, this is 20 source points.
        return maPeriod + rocPeriod;
    }

    public ChvAlgo(final String name) {
        super(name, new String[]{"PCT_CHANGE"});
    }

    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final int maPeriod, final double smoothFactor, final int rocPeriod,
                              final Duplicable mae, Duplicable main, final int offset, boolean first) {
        // Skips the offset when its maPeriod window would run past the end of the input series.
        if (offset + getRequiredPoints(maPeriod, rocPeriod) > Math.min(Math.min(highs.length(), lows.length()), lows.length())) {
            return;
        }

        // When first is true the previous average is the series' current value, otherwise the
        // value at index 1; a NaN here selects the simple-mean seed.
        double previousMae = first ? mae.value() : mae.valueAt(1);

        double mae_now = computeHighMinusLowMAE(highs, lows, smoothFactor, maPeriod, previousMae, offset);
        // A NaN average, such as one produced from NaN prices, is not stored, and PCT_CHANGE is
        // not run for this offset.
        if (Double.isNaN(mae_now)) {
            return;
        }
        if (first) {
            mae.append(mae_now);
        } else {
            mae.add(mae_now);
        }

        // main is written by PCT_CHANGE from the accumulated averages, using the same first flag.
        PCT_CHANGE.compute(mae, rocPeriod, main, 0, first);

    }

    /**
     * CHV = ((current value of (maPeriod)-period exponential MA of (high - low)) -
     * (value of (maPeriod)-period exponential MA of (high - low) rocPeriod-periods ago)) /
     * (value of (maPeriod)-period exponential MA of (high - low) rocPeriod-periods ago)
     */
    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final int maPeriod, final double smoothFactor, final int rocPeriod,
                              final Duplicable mae, Duplicable main) {
        main.clear();
        mae.clear();

        // With 25 points and maPeriod 10 this is 15, so offsets 15 down to 0 are computed, 16
        // calls in all; a negative value means not even one full window exists.
        int lastComputeIndex = Math.min(Math.min(highs.length(), lows.length()), lows.length()) - getRequiredPoints(maPeriod, rocPeriod);

        if (lastComputeIndex < 0) {
            return;
        }

        for (int i = lastComputeIndex; i >= 0; i--) {
            compute(highs, lows, maPeriod, smoothFactor, rocPeriod, mae, main, i, true);
        }
    }
}
