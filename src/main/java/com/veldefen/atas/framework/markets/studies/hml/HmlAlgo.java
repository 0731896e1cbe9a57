/*
 * Computes the bar range, high minus low, at each shift. The incremental overload writes one value
 * into the target, and the full overload clears the target and replays the incremental one across
 * every shift both inputs cover. Each value needs only one bar, so both point counts are 1.
 */
package com.veldefen.atas.framework.markets.studies.hml;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class HmlAlgo extends StudyAlgorithm {

    public HmlAlgo(String code) {
        super(code);
    }

    private final double compute(
            final DoubleSeries highs,
            final DoubleSeries lows,
            final int shift) {
        // For example, high 10.5 and low 9.75 give 0.75.
        return highs.valueAt(shift) - lows.valueAt(shift);
    }

    public final void compute(
            final DoubleSeries highs,
            final DoubleSeries lows,
            final Duplicable target,
            final int shift,
            final boolean fastUpdate) {
        // The shorter input bounds the valid shifts: with 5 highs and 4 lows, shift 4 and above do
        // nothing.
        if (Math.min(highs.length(), lows.length()) <= shift) {
            return;
        }

        final double valueAt = compute(highs, lows, shift);
        // A NaN high or low gives a NaN range, and the bar is skipped instead of being stored.
        if (Double.isNaN(valueAt)) {
            return;
        }

        if (fastUpdate) {
            target.append(valueAt);
        } else {
            target.add(valueAt);
        }

        return;

    }

    public final void compute(
            final DoubleSeries highs,
            final DoubleSeries lows,
            final Duplicable target) {

        target.clear();

        final int highsLength = highs.length();
        final int lowsLength = lows.length();

        int sourceLength = Math.min(highsLength, lowsLength);

        if (sourceLength < 0) {
            return;
        }

        // Shifts run from the last valid one down to 0 with fastUpdate true, so every value is
        // appended and shift 0 comes last.
        for (int i = sourceLength - 1; i >= 0; --i) {
            compute(highs,
                    lows,
                    target,
                    i,
                    true);
        }
    }

    public final int getRequiredPoints() {
        return 1;
    }

    public final int getSourceMinimumPoints() {
        return 1;
    }

}
