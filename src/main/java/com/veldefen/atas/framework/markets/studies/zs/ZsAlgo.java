package com.veldefen.atas.framework.markets.studies.zs;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Z-score of each close: (value - SMA) / SD over the same period. The SMA and SD codes name the
 * algorithms it is built on.
 */
public class ZsAlgo extends StudyAlgorithm {

    public ZsAlgo(String code) {
        super(code, new String[]{"SMA", "SD"});
    }

    public int getRequiredPoints(int period) {
        return period - 1;
    }

    /**
     * Compute ZS value for a single data point.
     *
     * @param source1   Source data
     * @param period    Period parameter
     * @param deviation Deviation parameter
     * @param result    output series
     * @param sourceIdx Index in source for which we are computing
     * @param typical   true to append the value to the output series, false to add it
     */
    public final void compute(DoubleSeries source1, int period, double deviation, Duplicable result, int sourceIdx, boolean typical) {
        // Gives no output while the source holds fewer than period - 1 + sourceIdx values. For
        // example, period 20 at index 5 needs a length of at least 24.
        if (source1.length() < getSourceMinimumPoints(period) + sourceIdx) {
            // Not enough data
            return;
        }

        double sma = StudyAlgorithm.SMA.compute(source1, period, sourceIdx);
        double sd = StudyAlgorithm.SD.compute(source1, period, deviation, sourceIdx);

        if (Double.isNaN(sd) || Double.isNaN(sma)) {
            return;
        }
        double zs = (source1.valueAt(sourceIdx) - sma) / sd;

        // A zero SD with the value equal to the SMA gives 0/0 = NaN, which is skipped. A nonzero
        // value over a zero SD gives an infinity, which is not NaN and so is stored.
        if (Double.isNaN(zs)) return;

        if (typical) {
            result.append(zs);
        } else {
            result.add(zs);
        }
    }

    /**
     * Compute ZS for all data points.
     *
     * @param source1   Source data to use for computing
     * @param period    Period parameter
     * @param deviation Deviation parameter
     * @param result    output series
     */
    public final void compute(DoubleSeries source1, int period, double deviation, Duplicable result) {
        // Cleared before the length check, so a source that is too short leaves an empty result.
        result.clear();

        int size = source1.length() - getSourceMinimumPoints(period);
        if (size < 0) {
            return;
        }

        // Runs from the highest computable index down to 0. For example, length 25 and period 20
        // give size 6, so indices 6 to 0 are computed.
        for (int i = size; i >= 0; i--) {
            compute(source1, period, deviation, result, i, true);
        }
    }

    public final int getSourceMinimumPoints(int period) {
        return period - 1;
    }

}
