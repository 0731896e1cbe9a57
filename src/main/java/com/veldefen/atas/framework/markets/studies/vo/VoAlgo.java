/*
 * Computes the volume oscillator as the percentage gap between a short and a long exponential
 * average of the source. The per-point compute advances both averages through StudyAlgorithm.EMA
 * and then writes one oscillator value. The short compute clears all three series and replays the
 * per-point step from the oldest usable index down to 0.
 */
package com.veldefen.atas.framework.markets.studies.vo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * <p/>
 * Volume Oscillator (VO) study is designed to compute the difference between two exponential moving averages.
 */
public class VoAlgo extends StudyAlgorithm {

    public final void compute(final DoubleSeries source,
                              final int shortPeriod,
                              final int longPeriod,
                              final Duplicable shortEma,
                              final Duplicable longEma,
                              final Duplicable vo,
                              final int fromIndex,
                              final boolean isAppending
    ) {

        // The smoothing factor is 2/(n+1): 2/15 ≈ 0.133 for a long period of 14 and 2/9 ≈ 0.222
        // for a short period of 8.
        StudyAlgorithm.EMA.compute(source, longPeriod, 2.0 / (longPeriod + 1), longEma, fromIndex, isAppending);
        StudyAlgorithm.EMA.compute(source, shortPeriod, 2.0 / (shortPeriod + 1), shortEma, fromIndex, isAppending);

        // Example: a short average of 1100 and a long one of 1000 give (100 × 100) / 1000 = 10.
        final double newValue = (shortEma.value() - longEma.value()) * 100.0 / longEma.value();

        // A NaN result, as from 0/0, writes no point; a zero long average with a nonzero short one
        // yields an infinity, which is written.
        if (Double.isNaN(newValue)) {
            return;
        }

        if (isAppending) {
            vo.append(newValue);
        } else {
            vo.add(newValue);
        }

    }

    public final void compute(final DoubleSeries source,
                              final int shortPeriod,
                              final int longPeriod,
                              final Duplicable shortEma,
                              final Duplicable longEma,
                              final Duplicable vo

    ) {

        vo.clear();

        shortEma.clear();
        longEma.clear();

        int fromIndex = 0;

        // index of the oldest point that can be computed
        final int requiredPoints = source.length() - this.getRequiredPoints(shortPeriod, longPeriod);

        // start filling data from the end
        if (requiredPoints < 0) {
            return;
        }
        fromIndex = requiredPoints;

        // With 100 points and periods 8 and 14 the start is 100 − min(8, 14) = 92, so 93 steps
        // run.
        for (; fromIndex >= 0; fromIndex--) {
            this.compute(source, shortPeriod, longPeriod, shortEma, longEma, vo, fromIndex, true);
        }

    }

    public VoAlgo(final String code) {
        super(code, new String[]{"EMA"});
    }

    public final int getRequiredPoints(final int shortPeriod, final int longPeriod) {
        return Math.min(shortPeriod, longPeriod);
    }

    public final int getSourceMinimumPoints(final int shortPeriod, final int longPeriod) {
        return Math.max(shortPeriod, longPeriod);
    }
}
