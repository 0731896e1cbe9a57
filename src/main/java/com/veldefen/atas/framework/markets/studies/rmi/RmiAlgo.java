/*
 * Computes the relative momentum index from a closes series where index 0 is the newest close and
 * larger indexes are older. Gains and losses are measured between each close and the one
 * momentumPeriod bars older. Each is smoothed against its previous average, or seeded from a
 * simple sum when no previous average exists. compute then turns the two averages into a 0 to 100
 * value, either for one index (appending for a new bar or overwriting the newest) or for the whole
 * series from oldest to newest. The gain, loss and output series are updated in that order on
 * every step.
 */
package com.veldefen.atas.framework.markets.studies.rmi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class RmiAlgo extends StudyAlgorithm {

    /**
     * Blends the current momentum gain with the previous average as (cur + last * (period - 1)) /
     * period; with period 14, last 1.0 and cur 2.8 that gives (2.8 + 13) / 14 ≈ 1.129.
     */
    private static final double computeRMIGain(final DoubleSeries closes, final int period, final int momentumPeriod, final double lastResult,
            final int start) {
        double lastGain;

        //no average is ready -> calculate updated value
        if (Double.isNaN(lastResult)) {
            // The seed starts one bar older than start; if too few closes remain it is NaN, so the
            // result is NaN as well.
            lastGain = computeAverageRMIGain(closes, period, momentumPeriod, start + 1);
        } else {
            lastGain = lastResult; //use last value
        }

        final double o = closes.valueAt(start);
        final double p = closes.valueAt(start + momentumPeriod);

        final double curGain = o >= p ? closes.valueAt(start) - closes.valueAt(start + momentumPeriod) : 0d; // (O(i)>=P(i)) ? O(i)-P(i) : 0

        return (curGain + (lastGain * (period - 1))) / period;
    }

    public static final void computeRMIGain(final DoubleSeries closes, final int period, final int momentumPeriod, final Duplicable gain,
            final int start, final boolean computeCurrentInstance) {
        // For a new bar the newest stored average is the previous one, but when overwriting the
        // newest bar the previous average sits at index 1.
        final double newGain =
                computeRMIGain(closes, period, momentumPeriod, computeCurrentInstance ? gain.value() : gain.valueAt(1), start);

        if (computeCurrentInstance) {
            gain.append(newGain);
        } else {
            gain.add(newGain);
        }
    }

    /**
     * Mirror of the gain case: the drop (older close minus current close) counts when the close is
     * lower, otherwise 0, with the same smoothing.
     */
    private static final double computeRMILoss(final DoubleSeries closes, final int period, final int momentumPeriod,
            final double lastResult, final int start) {
        double lastLoss;

        //no average is ready -> calculate updated value
        if (Double.isNaN(lastResult)) {
            lastLoss = computeAverageRMILoss(closes, period, momentumPeriod, start + 1);
        } else {
            lastLoss = lastResult; //use last value
        }

        final double o = closes.valueAt(start);
        final double p = closes.valueAt(start + momentumPeriod);

        final double curGain = o < p ? closes.valueAt(start + momentumPeriod) - closes.valueAt(start) : 0d; // (O(i)<P(i)) ? P(i)-O(i) : 0

        return (curGain + (lastLoss * (period - 1))) / period;
    }

    public static final void computeRMILoss(final DoubleSeries closes, final int period, final int momentumPeriod,
            final Duplicable loss, final int start, final boolean computeCurrentInstance) {
        final double newAverage =
                computeRMILoss(closes, period, momentumPeriod, computeCurrentInstance ? loss.value() : loss.valueAt(1), start);

        if (computeCurrentInstance) {
            loss.append(newAverage);
        } else {
            loss.add(newAverage);
        }
    }

    /**
     * Sums the rises over period - momentumPeriod pairs starting at offset and divides by period;
     * with 14 and 10 that is 4 pairs over 14. Returns NaN when fewer than offset + period closes
     * exist.
     */
    private static final double computeAverageRMIGain(final DoubleSeries series, final int period, final int momentumPeriod, final int offset) {
        if (series.length() < offset + period) {
            return Double.NaN;
        }

        double sumValues = 0;
        double valueCurrent;
        double valueLookback;

        for (int i = 0; i < period - momentumPeriod; i++) {
            valueCurrent = series.valueAt(offset + i);
            valueLookback = series.valueAt(offset + i + momentumPeriod);

            if (valueCurrent >= valueLookback) {
                sumValues += valueCurrent - valueLookback;
            }
        }

        final double average = sumValues / period;
        return average;
    }

    private static final double computeAverageRMILoss(final DoubleSeries series, final int period, final int momentumPeriod, final int offset) {
        if (series.length() < offset + period) {
            return Double.NaN;
        }

        double sumValues = 0;
        double valueCurrent;
        double valueLookback;

        for (int i = 0; i < period - momentumPeriod; i++) {
            valueCurrent = series.valueAt(offset + i);
            valueLookback = series.valueAt(offset + i + momentumPeriod);

            // Equal closes pass this test as they do the gain test, but they add zero to either
            // sum.
            if (valueCurrent <= valueLookback) {
                sumValues += valueLookback - valueCurrent;
            }
        }

        final double average = sumValues / period;
        return average;
    }

    public RmiAlgo(final String code) {
        super(code);
    }

    public final void compute(final DoubleSeries series, final int p, final int momentumPeriod, final Duplicable averageGain,
            final Duplicable averageLoss, final Duplicable main, final int idx, boolean lastQuoteChanged) {
        // A point at idx needs at least period closes from idx onward; otherwise nothing is
        // written.
        if (series.length() < getRequiredPoints(p) + idx) {
            return;
        }

        computeRMIGain(series, p, momentumPeriod, averageGain, idx, lastQuoteChanged);
        computeRMILoss(series, p, momentumPeriod, averageLoss, idx, lastQuoteChanged);

        double rmi;

        // A zero loss average gives 100 directly, which also avoids dividing by zero.
        if (averageLoss.value() == 0) {
            rmi = 100;
        } else {
            // RS
            final double rs = averageGain.value() / averageLoss.value();
            // RMI
            rmi = 100 - (100 / (rs + 1));
        }

        // NaN means the averages are not seeded yet; main is left untouched, so it can hold fewer
        // points than the averages.
        if (Double.isNaN(rmi)) {
            return;
        }

        if (lastQuoteChanged) {
            main.append(rmi);
        } else {
            main.add(rmi);
        }
    }

    /**
     * Computes whole study series
     */
    public final void compute(final DoubleSeries series, final int p, final int momentumPeriod, final Duplicable averageGain,
            final Duplicable averageLoss, final Duplicable main) {
        main.clear();
        averageGain.clear();
        averageLoss.clear();
        // Trace for the first step at i = length - period: the seed at offset i + 1 needs length +
        // 1 closes, so both averages start as NaN and main gets its first value one step later.
        int i = series.length() - getRequiredPoints(p);
        
        if (i < 0) {
            return;
        }

        while (i >= 0) {
            compute(series, p, momentumPeriod, averageGain, averageLoss, main, i, true);
            i--;
        }
    }

    public final int getSourceMinimumPoints(final int period) {
        return period;
    }

    /**
     * Kept in step with getSourceMinimumPoints; both return period.
     */
    public int getRequiredPoints(final int period) {
        return period;
    }

}
