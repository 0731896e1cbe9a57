/*
 * Computes the percentage rate of change of a closes series, where index 0 is the newest close,
 * either for one index or for the whole series from oldest to newest.
 */
package com.veldefen.atas.framework.markets.studies.roc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class RocAlgo extends StudyAlgorithm {

    public final double compute(final DoubleSeries src, final int p, final int idx) {
        // Percentage change from the close p bars older to the close at idx; 110 against 100 gives
        // 10.
        return (src.valueAt(idx) - src.valueAt(idx + p)) / (src.valueAt(idx + p)) * 100;
    }

    /**
     * Computes single quote
     *
     * @param closesSeries
     * @param period
     * @param output
     * @param idx
     * @param computeCurrentInstance
     */

    public final void compute(final DoubleSeries closesSeries, final int period, final Duplicable output, final int idx,
            final boolean computeCurrentInstance) {
        // A point at idx needs idx + period + 1 closes; with period 10 at idx 0 that is 11.
        if (getRequiredPoints(period) + idx > closesSeries.length()) {
            return;
        }

        final double roc = compute(closesSeries, period, idx);

        if (computeCurrentInstance) {
            output.append(roc);
        } else {
            output.add(roc);
        }
    }

    /**
     * Computes whole study series
     *
     * @param closesSeries
     * @param period
     * @param output
     */
    public final void compute(final DoubleSeries closesSeries, final int period, final Duplicable output) {
        output.clear();
        // Starts at the oldest index whose lookback exists and appends down to index 0.
        int i = closesSeries.length() - getRequiredPoints(period);

        if (i < 0) {
            return;
        }

        while (i >= 0) {
            compute(closesSeries, period, output, i, true);
            i--;
        }
    }

    public RocAlgo(String code) {
        super(code);
    }

    public final int getSourceMinimumPoints(final int period) {
        return period + 1;
    }

    public final int getRequiredPoints(final int period) {
        return period + 1;
    }

}
