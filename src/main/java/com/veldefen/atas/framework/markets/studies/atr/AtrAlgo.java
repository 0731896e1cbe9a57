/*
 * Computes average true range as the plain mean of TR over a window of period points, either for
 * one window or for every window that fits all three input series.
 */
package com.veldefen.atas.framework.markets.studies.atr;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Calculation algorithm for average true range study.
 * 
 * @see Atr
 * @see AtrProperty
 */
public class AtrAlgo extends StudyAlgorithm {

    /**
     * Sums TR at from through from + period - 1 and divides by period; TR values 1, 2 and 3 with
     * period 3 give 2. Callers must keep from + period within the input lengths.
     */
    public final double compute(DoubleSeries closes, DoubleSeries highs, DoubleSeries lows, int period, int from) {
        double atrValue = 0;
        for (int i = 0; i < period; ++i) {
            atrValue += TR.compute(closes, highs, lows, from + i);
        }
        atrValue /= period;
        return atrValue;
    }

    public final void compute(DoubleSeries closes, DoubleSeries highs, DoubleSeries lows, int period, Duplicable output, int idx, boolean d) {
        // Measured against the shortest series: with lengths 10, 10 and 9 and period 3, idx 7 is
        // skipped because 10 > 9, while idx 6 is computed.
        if (getRequiredPoints(period) + idx > Math.min(Math.min(closes.length(), highs.length()), lows.length())) {
            return;
        }

        double atrValue = compute(closes, highs, lows, period, idx);
        if (d) {
            output.append(atrValue);
        } else {
            output.add(atrValue);
        }
    }

    public final void compute(DoubleSeries closes, DoubleSeries highs, DoubleSeries lows, int period, Duplicable output) {
        output.clear();
        // Starts at the last window that fits and walks down to 0; lengths 10, 10 and 9 with
        // period 3 give idx 6 to 0, seven appended values.
        int idx = Math.min(Math.min(closes.length(), highs.length()), lows.length()) - getRequiredPoints(period);
        if (idx < 0) {
            return;
        }
        while (idx >= 0) {
            compute(closes, highs, lows, period, output, idx, true);
            --idx;
        }
    }

    public AtrAlgo(String code) {
        super(code, new String[] { "TR" });
    }

    public final int getRequiredPoints(int period) {
        return period;
    }

    public final int getSourceMinimumPoints(int period) {
        return period;
    }
}
