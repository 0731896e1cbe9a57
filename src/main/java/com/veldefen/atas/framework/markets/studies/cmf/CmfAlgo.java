/*
 * Computes the CMF line. For each offset, AD.compute extends the ad series. Once ad holds at least
 * period values, the sum of its first period entries is divided by the sum of period volumes
 * starting at that offset, and the private compute helper supplies that volume sum. The full
 * compute clears both series and calls the per-offset compute from the largest offset down to 0,
 * while updates call it for offset 0 alone.
 */
package com.veldefen.atas.framework.markets.studies.cmf;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class CmfAlgo extends StudyAlgorithm {

    public final int getRequiredPoints(final int period) {
        // One point per offset is enough to run AD.compute; the period window is enforced later
        // through the length of ad.
        return 1;
    }

    public final int getSourceMinimumPoints(final int period) {
        return period;
    }

    public CmfAlgo(final String name) {
        super(name, new String[]{"AD"});
    }

    // sum of the volumes over the period, starting at offset
    private final double compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final DoubleSeries volumes,
                                 final int period, final int offset) {

        double sumVolume = 0.0;

        for (int i = 0; i < period; i++) {
            sumVolume += volumes.valueAt(offset + i);
        }

        return sumVolume;
    }

    /**
     * CMF=(sum of AD for the period)/(the sum of Volume for the period);
     */
    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final DoubleSeries volumes, final int period,
                              final Duplicable ad, Duplicable main, final int offset, boolean first) {
        // Returns early once offset + 1 passes the bound taken from the four input lengths.
        if (offset + getRequiredPoints(period) > Math.max(highs.length(), Math.max(lows.length(), Math.max(closes.length(), volumes.length())))) {
            return;
        }

        AD.compute(highs, lows, closes, volumes, ad, offset, first);

        // No CMF value is written until ad has period values; with the default period of 21, a
        // rebuild first writes output on its 21st call.
        if (ad.length() < period) {
            return;
        }

        double sumAD = 0.0;
        double sumVolume = 0.0;

        for (int i = 0; i < period; i++) {
            sumAD += ad.valueAt(i);
            sumVolume += volumes.valueAt(offset + i);
        }

        // If the volumes in the window sum to zero, the double division gives an infinite or NaN
        // value instead of throwing.
        double cmf = sumAD / compute(highs, lows, closes, volumes, period, offset);

        if (first) {
            main.append(cmf);
        } else {
            main.add(cmf);
        }

    }

    /**
     * CMF=(sum of AD for the period)/(the sum of Volume for the period);
     */
    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final DoubleSeries volumes, final int period,
                              final Duplicable ad, Duplicable main) {

        main.clear();
        ad.clear();

        // With 30 points in the shortest series this is 29, so offsets 29 down to 0 are computed,
        // 30 calls in all.
        int lastComputeIndex = Math.min(Math.min(highs.length(), lows.length()), Math.min(closes.length(), volumes.length())) - getRequiredPoints(period);

        if (lastComputeIndex < 0) {
            return;
        }

        for (int i = lastComputeIndex; i >= 0; i--) {
            compute(highs, lows, closes, volumes, period, ad, main, i, true);
        }
    }
}
