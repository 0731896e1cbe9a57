/*
 * Computes a slow stochastic. Percent K at an index is the mean of slowPeriod consecutive PKF
 * values, each taken over k bars. Percent D is a fastPeriod SMA of percent K. The full compute
 * clears both outputs, then calls the per-index compute from the highest index with enough data
 * down to 0, appending each result.
 */
package com.veldefen.atas.framework.markets.studies.pks;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PksAlgo extends StudyAlgorithm {

    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int k, final int slowPeriod, final int fastPeriod, final Duplicable percentK, final Duplicable percentD) {
        // clear and validate

        percentK.clear();
        percentD.clear();
        // validate
        final int nSize = Math.min(Math.min(highs.length(), lows.length()), closes.length());
        // Example: k=5 and slowPeriod=5 need 9 points. With 20 bars, nBegin=11, so indices 11
        // through 0 give 12 values.
        final int nBegin = nSize - getRequiredPoints(k, slowPeriod, fastPeriod);
        // With too few bars both outputs stay empty after the clears above.
        if (nBegin < 0) {
            return;
        }
        // process
        for (int i = nBegin; i >= 0; i--) {
            compute(highs, lows, closes, k, slowPeriod, fastPeriod, percentK, percentD, i, true);
        }
    }

    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes,
                              final int k, final int slowPeriod, final int fastPeriod, final Duplicable percentK, final Duplicable percentD,
                              final int nIn, final boolean bOnceUpdate) {
        // Validate
        if (nIn + getRequiredPoints(k, slowPeriod, fastPeriod) > Math.min(Math.min(highs.length(), lows.length()), closes.length())) {
            return;
        }
        // handle percentK
        double fPKF = 0;
        // Averages PKF at nIn..nIn+slowPeriod-1. The deepest PKF reaches k-1 bars further, which
        // is why getRequiredPoints is k+slowPeriod-1.
        for (int i = 0; i < slowPeriod; i++) {
            fPKF += PKF.compute(highs, lows, closes, k, nIn + i);
        }
        fPKF = fPKF / slowPeriod;

        if (bOnceUpdate) {
            percentK.append(fPKF);
        } else {
            percentK.add(fPKF);
        }

        // Percent D is computed from percent K, so percent K must be written first.
        SMA.compute(percentK, fastPeriod, percentD, 0, bOnceUpdate);

    }

    public PksAlgo(final String code) {
        super(code, new String[]{"PKF", "SMA"});
    }

    public final int getRequiredPoints(final int k, final int slowPeriod, final int fastPeriod) {
        // fastPeriod does not count here, so percent K can have values before percent D has enough
        // history.
        return k + slowPeriod - 1;
    }

    public final int getSourceMinimumPoints(final int k, final int slowPeriod, final int fastPeriod) {
        // Adds fastPeriod-1 for the SMA: defaults 5, 5, 8 give 9 for percent K and 16 overall.
        return k + slowPeriod + fastPeriod - 2;
    }

}
