/*
 * Computes the variable moving average, an exponential average whose smoothing factor is scaled by
 * the absolute value read from the cmoTempDown series after a CMO computation over a fixed 9-point
 * period. Each per-point call fills the CMO series first through StudyAlgorithm.CMO, then blends
 * the previous VMA value with the source value. The short compute does a full rebuild: it clears
 * all four series and calls the per-point compute from the oldest usable index down to 0, the
 * newest.
 */
package com.veldefen.atas.framework.markets.studies.vma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class VmaAlgo extends StudyAlgorithm {

    private static final int CMO_PERIOD = 9;

    public void compute(final DoubleSeries source,
                              final int period,
                              final Duplicable main,
                              final Duplicable cmo,
                              final Duplicable cmoTempUp,
                              final Duplicable cmoTempDown,
                              final int fromIndex,
                              final boolean isAppending
    ) {

        // compute cmo
        StudyAlgorithm.CMO.compute(
            source,
            CMO_PERIOD,
            cmo,
            cmoTempUp,
            cmoTempDown,
            fromIndex,
            isAppending
        );

        // Stops after the CMO step when fewer than the CMO minimum points lie at or behind
        // fromIndex, so no VMA value is written for that index.
        if (this.getSourceMinimumPoints() + fromIndex > source.length()) {
            return;
        }

        double previous;

        if (isAppending) {
            previous = main.value();
        } else {
            previous = main.valueAt(1);
        }

        // The first VMA point has no predecessor, so it starts from the source value itself.
        if (Double.isNaN(previous)) {
            previous = source.valueAt(fromIndex);
        }
        // compute the new vma
        final double yj = (2.0 / (1 + period)) * Math.abs(cmoTempDown.value()) / 100.0;
        final double newValue = (1.0 - yj) * previous + yj * source.valueAt(fromIndex);

        if (isAppending) {
            main.append(newValue);
        } else {
            main.add(newValue);
        }

    }

    public void compute(final DoubleSeries source,
                              final int period,
                              final Duplicable main,
                              final Duplicable cmo,
                              final Duplicable cmoTempUp,
                              final Duplicable cmoTempDown

    ) {

        main.clear();

        cmo.clear();
        cmoTempUp.clear();
        cmoTempDown.clear();

        int fromIndex = 0;

        // index of the oldest point that can be computed
        final int requiredPoints = source.length() - this.getRequiredPoints();

        // start filling data from the end
        if (requiredPoints < 0) {
            return;
        }
        // With, say, 30 source points and 12 required points the loop runs fromIndex 18 down to 0,
        // 19 calls, each appending one value; the required count depends only on the fixed CMO
        // period, not on period.
        fromIndex = requiredPoints;

        for (; fromIndex >= 0; fromIndex--) {
            this.compute(source, period, main, cmo, cmoTempUp, cmoTempDown, fromIndex, true);
        }

    }

    public VmaAlgo(final String code) {
        super(code, new String[]{"CMO"});
    }

    public final int getRequiredPoints() {
        return StudyAlgorithm.CMO.getRequiredPoints(CMO_PERIOD);
    }

    public int getSourceMinimumPoints() {
        return StudyAlgorithm.CMO.getSourceMinimumPoints(CMO_PERIOD);
    }
}
