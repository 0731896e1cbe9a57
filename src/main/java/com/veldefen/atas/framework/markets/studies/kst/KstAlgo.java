/*
 * Computes KST: four rates of change, each averaged over its own number of points, weighted 1 to 4
 * and summed, plus a signal line that is a simple moving average of those sums. The full overload
 * clears both outputs and walks the index from the oldest computable point down to 0, calling the
 * per-index overload. That overload stores one kst value and then computes the signal from kst at
 * index 0.
 */
package com.veldefen.atas.framework.markets.studies.kst;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class KstAlgo extends StudyAlgorithm {

    public final void compute(final DoubleSeries sourceCloses, final int rocPeriod1, final int rocPeriod2, final int rocPeriod3, final int rocPeriod4,
            final int maPeriod1, final int maPeriod2, final int maPeriod3, final int maPeriod4, final int signalPeriod,
            final Duplicable kst, final Duplicable signal,
            final int index, final boolean beforeLast) {
        // Needs index plus the largest rocPeriod + maPeriod pair within the closes; with the
        // defaults that is 45 closes at index 0.
        if (sourceCloses.length() < index + this.getRequiredPoints(rocPeriod1, maPeriod1, rocPeriod2, maPeriod2, rocPeriod3, maPeriod3, rocPeriod4, maPeriod4, signalPeriod)) {
            return;
        }
        double kst1 = 0;
        for (int i = 0; i < maPeriod1; ++i) {
            kst1 += StudyAlgorithm.ROC.compute(sourceCloses, rocPeriod1, index + i);
        }
        double kst2 = 0;
        for (int i = 0; i < maPeriod2; ++i) {
            kst2 += StudyAlgorithm.ROC.compute(sourceCloses, rocPeriod2, index + i);
        }
        double kst3 = 0;
        for (int i = 0; i < maPeriod3; ++i) {
            kst3 += StudyAlgorithm.ROC.compute(sourceCloses, rocPeriod3, index + i);
        }
        double kst4 = 0;
        for (int i = 0; i < maPeriod4; ++i) {
            kst4 += StudyAlgorithm.ROC.compute(sourceCloses, rocPeriod4, index + i);
        }
        // weighted sum of the averaged rates of change
        final double kstValue = kst1 / maPeriod1 * 1 + kst2 / maPeriod2 * 2 + kst3 / maPeriod3 * 3 + kst4 / maPeriod4 * 4;
        // A NaN sum stores nothing, so neither kst nor signal gains a point for this index.
        if (Double.isNaN(kstValue)) {
            return;
        }
        if (beforeLast) {
            kst.append(kstValue);
        } else {
            kst.add(kstValue);
        }
        // The signal is computed right after the kst value is stored, from kst at index 0, so it
        // keeps pace with kst one point at a time.
        StudyAlgorithm.SMA.compute(kst, signalPeriod, signal, 0, beforeLast);
    }

    public final void compute(final DoubleSeries sourceCloses, final int rocPeriod1, final int rocPeriod2, final int rocPeriod3,
            final int rocPeriod4, final int maPeriod1, final int maPeriod2, final int maPeriod3, final int maPeriod4, final int signalPeriod,
            final Duplicable kst, final Duplicable signal) {
        kst.clear();
        signal.clear();
        // With the defaults 45 points are required, so 100 closes start at index 55 and yield up
        // to 56 kst values.
        int index = sourceCloses.length() - this.getRequiredPoints(rocPeriod1, maPeriod1, rocPeriod2, maPeriod2, rocPeriod3, maPeriod3, rocPeriod4, maPeriod4, signalPeriod);
        if (index < 0) {
            return;
        }
        for (; index >= 0; --index) {
            this.compute(sourceCloses, rocPeriod1, rocPeriod2, rocPeriod3, rocPeriod4, maPeriod1, maPeriod2, maPeriod3, maPeriod4, signalPeriod, kst, signal, index, true);
        }
    }

    public KstAlgo(final String code) {
        super(code, new String[] {"ROC", "SMA"});
    }

    /**
     * Arguments come in roc, ma pairs, unlike compute, which lists all four roc periods first;
     * callers must keep that pairing.
     */
    public final int getRequiredPoints(final int rocPeriod1, final int maPeriod1, final int rocPeriod2, final int maPeriod2, final int rocPeriod3, final int maPeriod3, final int rocPeriod4, final int maPeriod4, final int signalPeriod) {
        return Math.max(Math.max(rocPeriod1 + maPeriod1, rocPeriod2 + maPeriod2), Math.max(rocPeriod3 + maPeriod3, rocPeriod4 + maPeriod4));
    }

    /**
     * Adds signalPeriod - 1 points so the signal can average enough kst values. The defaults give
     * 45 + 9 - 1 = 53, and 53 closes yield 9 kst values, at indices 8 down to 0.
     */
    public int getSourceMinimumPoints(final int rocPeriod1, final int maPeriod1, final int rocPeriod2, final int maPeriod2, final int rocPeriod3, final int maPeriod3, final int rocPeriod4, final int maPeriod4, final int signalPeriod) {
        return this.getRequiredPoints(rocPeriod1, maPeriod1, rocPeriod2, maPeriod2, rocPeriod3, maPeriod3, rocPeriod4, maPeriod4, signalPeriod) + signalPeriod - 1;
    }

}
