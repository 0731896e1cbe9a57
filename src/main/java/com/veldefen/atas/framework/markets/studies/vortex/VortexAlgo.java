/*
 * Computes the Vortex up and down lines from highs, lows and closes over a window of period bars.
 * For an index y, each line sums the absolute difference between one bar's extreme and the next
 * bar's opposite extreme over period bars, then divides that sum by the summed TR values of the
 * same bars. The full compute clears both outputs and walks from the highest index down to 0
 * through the per-index compute.
 */
package com.veldefen.atas.framework.markets.studies.vortex;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class VortexAlgo extends StudyAlgorithm {

    public final void compute(final DoubleSeries highs,
            final DoubleSeries lows,
            final DoubleSeries closes,
            final int period,
            final Duplicable up,
            final Duplicable down,
            final int y,
            final boolean append) {
        // The shortest of the three series limits the range. When there are fewer than y + period + 1
        // points, nothing is added.
        final int len = Math.min(Math.min(highs.length(), lows.length()), closes.length());
        if (len < (y + getSourceMinimumPoints(period) + 1)) {
            return;
        }
        final double vortexUpSum = computeVortexUpSum(highs, lows, closes, period, y);
        final double vortexDownSum = computeVortexDownSum(highs, lows, closes, period, y);

        double trSum = 0.0d;
        for (int i = 0; i < period; i++) {
            // TR is evaluated at the same indices y to y + period - 1 as the movement sums, so
            // both sides of the ratio cover one window.
            trSum += StudyAlgorithm.TR.compute(closes, highs, lows, y + i);
        }
        final double upSum = vortexUpSum / trSum;
        final double downSum = vortexDownSum / trSum;

        // A zero TR sum with a zero movement sum gives 0/0, and a NaN in the inputs also gives
        // NaN; in either case nothing is written to up or down for this y.
        if (Double.isNaN(upSum) || Double.isNaN(downSum)) {
            return;
        }
        
        if (append) {
            up.append(upSum);
            down.append(downSum);
        } else {
            up.add(upSum);
            down.add(downSum);
        }
    }

    public final void compute(final DoubleSeries highs,
            final DoubleSeries lows,
            final DoubleSeries closes,
            final int period,
            final Duplicable up,
            final Duplicable down) {
        up.clear();
        down.clear();
        // The starting index is the shortest length minus period, one more than the per-index
        // guard accepts. With period 14 and 20 points, len is 6, y = 6 is skipped, and y = 5 down
        // to 0 append six values.
        final int len = Math.min(Math.min(highs.length(), lows.length()), closes.length()) - getSourceMinimumPoints(period);
        if (len < 0)
            return;
        for (int i = len; i >= 0; i--) {
            compute(highs,
                    lows,
                    closes,
                    period,
                    up, down,
                    i, true);
        }
    }

    private final double computeVortexDownSum(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final int y) {
        double sum = 0.0d;
        for (int i = 0; i < period; i++) {
            final int index = y + i;
            // The down line takes this bar's low against the next bar's high, and the up line
            // mirrors it with this bar's high against the next bar's low.
            sum += Math.abs(lows.valueAt(index) - highs.valueAt(index + 1));
        }
        return sum;
    }

    private final double computeVortexUpSum(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int period, final int y) {
        double sum = 0.0d;
        for (int i = 0; i < period; i++) {
            final int index = y + i;
            sum += Math.abs(highs.valueAt(index) - lows.valueAt(index + 1));
        }
        return sum;
    }

    public VortexAlgo(String code) {
        // Passes the code together with a one-element array naming TR, the algorithm that compute
        // calls for its divisor.
        super(code, new String[]{"TR"});
    }

    public final int getRequiredPoints(final int period) {
        return period;
    }

    public final int getSourceMinimumPoints(final int period) {
        return period;
    }
}
