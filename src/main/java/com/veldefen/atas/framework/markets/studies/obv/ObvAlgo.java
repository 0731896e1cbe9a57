/*
 * Computes a running volume total. Each bar adds its volume when the close rises against the
 * previous bar, subtracts it when the close falls, and keeps the total when the close is
 * unchanged. Index 0 is the newest bar and index+1 the bar before it. The full pass clears the
 * output and appends from the oldest computable bar to the newest. The incremental form adds one
 * point, seeded from the output.
 */
package com.veldefen.atas.framework.markets.studies.obv;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ObvAlgo extends StudyAlgorithm {

    public ObvAlgo(String studyCode) {
        super(studyCode);
    }

    public final int getRequiredPoints() {
        return 2;
    }

    public final int getSourceMinimumPoints() {
        return 2;
    }

    private final double compute(DoubleSeries closes, DoubleSeries volumes, double prevValue, int index) {
        double result = Double.NaN;

        // A NaN close makes all three comparisons false, so the result stays NaN. Example: prev
        // 500, close 10 against an earlier 9, and volume 200 give 700.
        if (closes.valueAt(index) > closes.valueAt(index + 1)) {
            result = prevValue + volumes.valueAt(index);
        } else if (closes.valueAt(index) < closes.valueAt(index + 1)) {
            result = prevValue - volumes.valueAt(index);
        } else if (closes.valueAt(index) == closes.valueAt(index + 1)){
            result = prevValue;
        }

        return result;
    }

    public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable output, int startIndex, boolean forward) {
        // The bar at startIndex and the one after it must exist in both series.
        if (startIndex + getSourceMinimumPoints() > Math.min(closes.length(), volumes.length())) {
            return;
        }

        double result = Double.NaN;
        double prevValue = 0;
        if (forward) {
            prevValue = output.value();
        } else {
            prevValue = output.valueAt(1);
        }
        // An empty output starts the total at 0.
        if (Double.isNaN(prevValue)) {
            prevValue = 0;
        }
        result = compute(closes, volumes, prevValue, startIndex);

        // The result is written even when it is NaN.
        if (forward) {
            output.append(result);
        } else {
            output.add(result);
        }
    }

    public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable output) {
        output.clear();

        // Starting at length minus 2 makes the oldest bar only a baseline. With 5 bars the loop
        // runs indices 3 down to 0 and writes four points.
        int index = Math.min(closes.length(), volumes.length()) - getRequiredPoints();
        if (index < 0) {
            return;
        }

        while (index >= 0) {
            compute(closes, volumes, output, index, true);
            index--;
        }
    }

}
