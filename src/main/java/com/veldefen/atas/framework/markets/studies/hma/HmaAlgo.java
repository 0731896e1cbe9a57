/*
 * Computes a Hull-style moving average from three weighted-moving-average passes. At each shift it
 * takes twice the WMA over half the period minus the WMA over the full period, adds that
 * difference to tempDiff, and then smooths tempDiff with a WMA over the rounded square root of the
 * period into target. The full overload clears every series and replays the incremental one across
 * all shifts.
 */
package com.veldefen.atas.framework.markets.studies.hma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class HmaAlgo extends StudyAlgorithm {

    public HmaAlgo(String code) {
        super(code, new String[]{"WMA"});
    }

    public final void compute(
            final DoubleSeries source,
            final int period,
            final Duplicable tempWma1,
            final Duplicable tempWma2,
            final Duplicable tempDiff,
            final Duplicable target,
            final int shift,
            final boolean fastUpdate) {
        // With period 21, getRequiredPoints gives 11, so shift 15 needs a source length of at
        // least 26 or nothing is computed.
        if (shift + getRequiredPoints(period) > source.length()) {
            return;
        }

        // Math.round rounds halves up: period 21 gives halfPeriod 11 (from 10.5) and sqrtPeriod 5
        // (from about 4.58).
        final int halfPeriod = (int) Math.round((double) period / 2D);
        final int sqrtPeriod = (int) Math.round(Math.sqrt(period));

        StudyAlgorithm.WMA.
                compute(source, halfPeriod, tempWma1, shift, fastUpdate);

        StudyAlgorithm.WMA.
                compute(source, period, tempWma2, shift, fastUpdate);

        final double tempDiffVal =
                (tempWma1.value() * 2D) - tempWma2.value();

        // If either WMA value is NaN the difference is NaN, and nothing is added to tempDiff or
        // target at this shift.
        if (Double.isNaN(tempDiffVal)) {
            return;
        }

        if (fastUpdate) {
            tempDiff.append(tempDiffVal);
        } else {
            tempDiff.add(tempDiffVal);
        }

        // tempDiff is its own series with the newest difference at shift 0, so this pass always
        // reads from there, whatever the source shift was.
        StudyAlgorithm.WMA.
                compute(tempDiff, sqrtPeriod, target, 0, fastUpdate);

        return;
    }

    public final void compute(
            final DoubleSeries source,
            final int period,
            final Duplicable tempWma1,
            final Duplicable tempWma2,
            final Duplicable tempDiff,
            final Duplicable target) {
        tempWma1.clear();

        tempWma2.clear();

        tempDiff.clear();

        target.clear();

        final int sourceLength = source.length();
        if (sourceLength < 0) {
            return;
        }

        // Shift runs from length-1 down to 0, so values are appended in that order and shift 0,
        // the one updateData uses, comes last.
        for (int i = sourceLength - 1; i >= 0; --i) {
            compute(source,
                    period,
                    tempWma1,
                    tempWma2,
                    tempDiff,
                    target,
                    i,
                    true);
        }
    }

    public final int getRequiredPoints(final int period) {
        return (int) Math.round((double) period / 2D);
    }

    public final int getSourceMinimumPoints(final int period) {
        // A source of period plus sqrtPeriod minus one points is needed, for example 21 + 5 - 1 =
        // 25.
        return period + (int) Math.round(Math.sqrt(period)) - 1;
    }

}
