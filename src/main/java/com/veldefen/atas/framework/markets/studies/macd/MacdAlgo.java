/*
 * Computes MACD values one point per call: the difference of a fast and a slow moving average held
 * in working series, a moving average of that difference as the signal line, and the gap between
 * macd and signal as the histogram. The rebuild overload clears everything and walks shift from
 * the oldest usable position down to 0, appending each result.
 */
package com.veldefen.atas.framework.markets.studies.macd;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MacdAlgo extends StudyAlgorithm {
    public MacdAlgo(String code) {
        super(code, new String[]{"EMA"});
    }

    public final void compute(final DoubleSeries sourceCloses, final double sf1, final double sf2, final double sf3, final Duplicable tempMaeSlow, final Duplicable tempMaeFast,
            final Duplicable macd, final Duplicable signalLine, final Duplicable histogram, int shift, final boolean forward) {
        // Stops when the closes beyond shift cannot cover the shorter period; with sf1=12, sf2=26
        // and shift=5, at least 17 closes are needed.
        if (shift + this.getRequiredPoints(sf1, sf2, sf3) > sourceCloses.length()) {
            return;
        }

        // Weight 2/(sf3+1): sf3=9 gives 0.2; the two averages below get 2/13 and 2/27 with the
        // default periods.
        final double signal = 2 / (1 + sf3);
        // compute fast moving average value
        StudyAlgorithm.EMA.compute(sourceCloses, (int) sf1, 2 / (sf1 + 1), tempMaeFast, shift, forward);
        // compute slow moving average value
        StudyAlgorithm.EMA.compute(sourceCloses, (int) sf2, 2 / (sf2 + 1), tempMaeSlow, shift, forward);
        final double macdVal = tempMaeFast.value() - tempMaeSlow.value();
        if (Double.isNaN(macdVal)) {
            return;
        }

        if (forward) {
            macd.append(macdVal);
        } else {
            macd.add(macdVal);
        }

        // The signal line waits for sf3 macd values; with sf3=9 the first eight macd points
        // produce no signal or histogram entry.
        if (macd.length() < (int) sf3) {
            return;
        }

        // compute signal line for macd
        StudyAlgorithm.EMA.compute(macd, (int) sf3, signal, signalLine, 0, forward);
        final double histogramVal = macd.value() - signalLine.value();
        if (Double.isNaN(histogramVal)) {
            return;
        }
        if (forward) {
            histogram.append(histogramVal);
        } else {
            histogram.add(histogramVal);
        }
    }

    public final void compute(final DoubleSeries timeStamps, double sf1, double sf2, double sf3, final Duplicable tempMaeSlow,
            final Duplicable tempMaeFast, final Duplicable macd, final Duplicable signalLine, final Duplicable histogram) {
        tempMaeSlow.clear();
        tempMaeFast.clear();
        macd.clear();
        signalLine.clear();
        histogram.clear();
        // With 30 closes, sf1=12 and sf2=26, shift starts at 18 and the loop makes 19 calls, for
        // shifts 18 down to 0.
        int shift = timeStamps.length() - getRequiredPoints(sf1, sf2, sf3);
        if (shift < 0) {
            return;
        }
        while (shift >= 0) {
            compute(timeStamps, sf1, sf2, sf3, tempMaeSlow, tempMaeFast, macd, signalLine, histogram, shift, true);
            shift--;
        }
    }

    public final int getRequiredPoints(double sf1, double sf2, double sf3) {
        // Only the shorter period bounds the per-step guard; the longer warm-up is reported by
        // getSourceMinumumPoints.
        return Math.min((int) sf1, (int) sf2);
    }

    public final int getSourceMinumumPoints(double sf1, double sf2, double sf3) {
        // The defaults 12, 26 and 9 give 26 + 9 - 1 = 34; fractional values are truncated by the
        // int casts.
        return Math.max((int) sf1, (int) sf2) + (int) sf3 - 1;

    }
}
