/*
 * For one offset into a price series, computes the spread of log returns over period consecutive
 * ratios and writes it to an output series. The full form clears the output, then walks offsets
 * from the highest down to 0, skipping any offset with fewer than period + 1 points left. For
 * example, with 20 points and period 14, only offsets 5 down to 0 produce values, six in all.
 */
package com.veldefen.atas.framework.markets.studies.hv;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class HvAlgo extends StudyAlgorithm {
    public HvAlgo(final String code) {
        super(code);
    }
    // Sample standard deviation of the log returns over the period.
    private double compute(
       final DoubleSeries source,
       final int period,
       final int offset) {
        double main_scratch;
        double squares = 0.0;
        double sum = 0.0;
        for (int index = 0; index < period; index++) {
            double tmp = source.valueAt(index + offset)
                / source.valueAt(index + offset + 1);
            sum += Math.log(tmp);
        }
        // Each ratio is the value at index + offset divided by the one at index + offset + 1, so
        // period ratios read period + 1 points.
        double mean = (sum / period);
        for (int index = 0; index < period; index++) {
            double lk = source.valueAt(index + offset)
                / source.valueAt(index + offset + 1);
            squares += Math.pow((Math.log(lk) - mean), 2.0);
        }
        // Divides by period - 1, so period 1 gives 0/0, a NaN that the caller drops.
        main_scratch = Math.sqrt(squares / (period - 1));
        return main_scratch;
    }
    public final void compute(
       final DoubleSeries source,
       final int period,
       final Duplicable output,
       final int offset,
       final boolean isAppend) {
        if (offset + getRequiredPoints(period) > source.length()) {
            return;
        }
        final double main_scratch_in = compute(source, period, offset);
        // A NaN result writes nothing to the output.
        if (Double.isNaN(main_scratch_in)) {
            return;
        }
        if (isAppend) {
            output.append(main_scratch_in);
        } else {
            output.add(main_scratch_in);
        }
    }
    public final void compute(
       final DoubleSeries source,
       final int period,
       final Duplicable output) {
        output.clear();
        int i = source.length() - 1;
        if (i < 0) {
            return;
        }
        for (; i >= 0; i--) {
            compute(source, period,
                output, i, true);
        }
    }
    public final int getRequiredPoints(final int period) {
        return period + 1;
    }
    public final int getSourceMinimumPoints(final int period) {
        return period + 1;
    }
}
