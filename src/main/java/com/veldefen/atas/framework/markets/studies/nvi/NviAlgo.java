/*
 * Computes a volume-gated running index. A point moves only when volume is lower than on the
 * previous bar, and then it moves by the close's fractional change. Index 0 is the newest bar and
 * index+1 the bar before it. The full pass clears the output and walks from the oldest index to
 * the newest, appending each result. The incremental form computes one point, seeded from a value
 * already in the output.
 */
package com.veldefen.atas.framework.markets.studies.nvi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class NviAlgo extends StudyAlgorithm {

    public NviAlgo(String studyCode) {
        super(studyCode);
    }

    public final int getRequiredPoints() {
        return 2;
    }

    public final int getSourceMinimumPoints() {
        return 2;
    }

    /**
     * The public method passes closes as highs and volumes as lows. Example: prev 1.0, closes 102
     * at index and 100 at index+1, and a lower volume than before give 1.0 + (2/100)*1.0 = 1.02.
     * If volume is not lower, prev is returned unchanged.
     */
    private final double compute(DoubleSeries highs, DoubleSeries lows, double prevValue, int index) {
        int previousIndex = index + 1;
        if (Double.isNaN(lows.valueAt(previousIndex))) {
            return Double.NaN;
        }

        if (lows.valueAt(index) < lows.valueAt(previousIndex)) {
            return prevValue + ((highs.valueAt(index) - highs.valueAt(previousIndex))
                    /highs.valueAt(previousIndex)) * prevValue;
        }

        return prevValue;
    }

    public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable output, int startIndex, boolean forward) {
        // Both series need the bar at startIndex and the one after it. With 10 bars, startIndex 9
        // returns here.
        if (startIndex + getRequiredPoints() > Math.min(closes.length(), volumes.length())) {
            return;
        }
        if (Math.min(closes.length(), volumes.length()) < startIndex + 1) {
            return;
        }

        double result = Double.NaN;
        double prevValue = 0;
        if (forward) {
            prevValue = output.value();
        } else {
            prevValue = output.valueAt(1);
        }
        // With no earlier output to seed from, the index starts at 1.
        if (Double.isNaN(prevValue)) {
            prevValue = 1;
        }
        result = compute(closes, volumes, prevValue, startIndex);

        // A NaN result comes only from a NaN earlier volume, and it leaves the output untouched.
        if (Double.isNaN(result)) {
            return;
        }

        if (forward) {
            output.append(result);
        } else {
            output.add(result);
        }
    }

    public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable output) {
        output.clear();

        // The oldest index is tried first. It has no earlier bar, so the guard skips it and the
        // first point is written for index length-2.
        int index = Math.min(closes.length(), volumes.length()) - 1;
        if (index < 0) {
            return;
        }

        while (index >= 0) {
            compute(closes, volumes, output, index, true);
            index--;
        }
    }
}
