/*
 * Computes KRI, the percent distance of a close from its simple moving average over period points,
 * either for one index or for the whole series.
 */
package com.veldefen.atas.framework.markets.studies.kri;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class KriAlgo extends StudyAlgorithm {

    private final double compute(final DoubleSeries sourceCloses, final int period, final int index) {
        final double close = sourceCloses.valueAt(index);
        final double MA = StudyAlgorithm.SMA.compute(sourceCloses, period, index);
        // For example close 110 and average 100 give (110 - 100) * 100 / 100 = 10; an average of 0
        // gives an infinite or NaN result, which is stored unchanged.
        double KRIvalue = (close - MA) * 100 / MA;
        return KRIvalue;
    }

    public final void compute(final DoubleSeries sourceCloses, final int period,
            final Duplicable main, final int index, final boolean beforeLast) {
        // Skips the point when fewer than period closes lie from index onward; for example period
        // 14 at index 7 needs at least 21 closes.
        if (this.getSourceMinimumPoints(period) + index > sourceCloses.length()) {
            return;
        }
        final double kriValue = this.compute(sourceCloses, period, index);
        if (beforeLast) {
            main.append(kriValue);
        } else {
            main.add(kriValue);
        }
    }

    public void compute(final DoubleSeries sourceCloses, final int period, final Duplicable main) {

        // prepare
        main.clear();

        // With 20 closes and period 14 this starts at 6 and appends 7 values, from index 6 down to
        // 0.
        int index = sourceCloses.length() - this.getRequiredPoints(period);
        if (index < 0) {
            return;
        }

        for (; index >= 0; --index) {
            this.compute(sourceCloses, period, main, index, true);
        }

    }

    public KriAlgo(final String code) {
        super(code, new String[] {
            "SMA"
        });
    }

    public final int getRequiredPoints(final int period) {
        return period;
    }

    public final int getSourceMinimumPoints(final int period) {
        return period;
    }
}
