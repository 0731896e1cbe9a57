/*
 * Computes Bollinger Bands. For each window of period closes, the middle is the SMA, and the bands
 * lie sf standard deviations above and below it. A single-window call first checks that the window
 * fits. The full rebuild clears the outputs and walks every fitting window down to index 0.
 */
package com.veldefen.atas.framework.markets.studies.bb;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Calculation algorithm for BollingerBands study.
 * 
 * @see Bb
 * @see BbProperty
 */
public class BbAlgo extends StudyAlgorithm {

    private final void _compute(DoubleSeries closes, int period, double sf, Duplicable middle, Duplicable bollUp, Duplicable bollDown, int idx, boolean d) {

        double std = computeSTDDEV(closes, period, idx);
        double mid = SMA.compute(closes, period, idx);

        // With mid 100, std 2 and sf 2, the bands are 104 and 96.
        double up = mid + (sf * std);
        double down = mid - (sf * std);

        // One flag picks append or add for all three outputs together, so they grow in step.
        if (d) {
            middle.append(mid);

            bollUp.append(up);

            bollDown.append(down);
        } else {
            middle.add(mid);

            bollUp.add(up);

            bollDown.add(down);
        }
    }

    public final void compute(DoubleSeries closes, int period, double sf, Duplicable middle, Duplicable bollUp, Duplicable bollDown, int idx, boolean d) {
        // Skips a window that would run past the closes; with 20 closes and period 20, only idx 0
        // fits.
        if (getSourceMinimumPoints(period, sf) + idx > closes.length()) {
            return;
        }

        if (closes.length() < getSourceMinimumPoints(period, sf) + idx) {
            return;
        }

        this._compute(closes, period, sf, middle, bollUp, bollDown, idx, d);
    }

    public final void compute(DoubleSeries closes, int period, double sf, Duplicable middle, Duplicable bollUp, Duplicable bollDown) {
        middle.clear();
        bollUp.clear();
        bollDown.clear();

        // With 25 closes and period 20, this starts at idx 5 and appends six windows, ending with
        // idx 0.
        int idx = closes.length() - this.getSourceMinimumPoints(period, sf);
        if (idx < 0) {
            return;
        }
        while (idx >= 0) {
            this._compute(closes, period, sf, middle, bollUp, bollDown, idx, true);
            --idx;
        }
    }

    public BbAlgo(String code) {
        super(code, new String[] { "SMA" });
    }

    public final int getRequiredPoints(int period, double sf) {
        return period;
    }

    public final int getSourceMinimumPoints(int period, double sf) {
        return period;
    }
}
