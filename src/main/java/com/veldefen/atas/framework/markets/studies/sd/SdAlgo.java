/*
 * Computes the value at an index as the multiplier times the square root of computeSTDEV over
 * period closes, divided by period. The point method skips windows that run past the series or
 * yield NaN; the full method clears the result and appends values from the oldest complete window
 * down to index 0.
 */
package com.veldefen.atas.framework.markets.studies.sd;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class SdAlgo extends StudyAlgorithm {
    public SdAlgo(String code) {
        super(code);
    }

    public final int getRequiredPoints(int period) {
        return period;
    }

    public final int getSourceMinimumPoints(int period) {
        return period;
    }

    public final double compute(DoubleSeries closes, int period, double standardDeviation, int index) {
        return standardDeviation * Math.sqrt(StudyAlgorithm.computeSTDEV(closes, period, index) / period);

    }

    public final void compute(DoubleSeries closes, int period, double standardDeviation, Duplicable result, int index, boolean addPoint) {
        if (closes.length() < index + period) {
            return;
        }

        final double val = compute(closes, period, standardDeviation, index);
        if (Double.isNaN(val)) {
            return;
        }

        if (addPoint) {
            result.append(val);
        } else {
            result.add(val);
        }
    }

    public final void compute(DoubleSeries closes, int period, double standardDeviation, Duplicable result) {
        result.clear();

        // With 12 closes and period 10, i starts at 2, so indices 2, 1 and 0 are appended, oldest
        // first.
        int i = closes.length() - getRequiredPoints(period);

        if (i < 0) {
            return;
        }

        while (i >= 0) {
            compute(closes, period, standardDeviation, result, i--, true);
        }
    }
}
