/*
 * Computes the EFT line and its signal from high and low series, one bar per call. Indexes count
 * back from the newest bar. The full compute therefore walks from the oldest index down to 0 and
 * appends each result, while a call with index 0 updates only the newest bar. Each step adds MPR
 * values to tempHL2 and places the newest one within the window's range. It smooths that with the
 * previous value in tempValues, then applies a log transform smoothed with the previous line
 * value.
 */
package com.veldefen.atas.framework.markets.studies.eft;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Ehlers Fisher Transform (EFT)
 */
public class EftAlgo extends StudyAlgorithm {

    public EftAlgo(String sourceStudyCode) {
        super(sourceStudyCode, new String[] { "MPR" });
    }

    public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, int period,
            Duplicable tempHL2, Duplicable tempValues, Duplicable line, Duplicable signalLine, int index, boolean isAppended) {

        // getRequiredPoints returns 1, so this only rejects an index beyond the shorter of the two
        // sources.
        if (index + this.getRequiredPoints(period) > Math.min(sourceHighs.length(), sourceLows.length())) {
            return;
        }

        StudyAlgorithm.MPR.compute(sourceHighs, sourceLows, tempHL2, index, isAppended);

        // While tempHL2 holds fewer than period values, nothing is written to tempValues, line or
        // signalLine.
        if (tempHL2.length() < period) {
            return;
        }

        final double maxHL2 = computeMax(tempHL2, period, 0);
        final double minHL2 = computeMin(tempHL2, period, 0);

        // When appending, the newest stored value belongs to the previous bar; when replacing, the
        // newest is about to be overwritten, so the one before it is used. NaN counts as 0.
        double value1 = isAppended ? tempValues.value() : tempValues.valueAt(1);
        if(Double.isNaN(value1)){
            value1 = 0;
        }
        double value;
        // A flat window would divide by zero, so it yields 0 instead.
        if (maxHL2 != minHL2) {
            // Example: the newest MPR at the window maximum with value1 0 gives (1 - 0.5) * 0.66 =
            // 0.33, and line1 below becomes 0.5 * ln(1.33 / 0.67), about 0.343.
            value = ((tempHL2.value() - minHL2) / (maxHL2 - minHL2) - 0.5) * 0.66 + 0.67 * value1;
        } else {
            value = 0;
        }
        // The clamp keeps 1 - value away from zero so the log stays finite; 0.999 gives 0.5 *
        // ln(1999), about 3.80.
        if (0.99d < value) {
            value = 0.999d;
        }
        if (-0.99d > value) {
            value = -0.999d;
        }

        double value2 = isAppended ? line.value() : line.valueAt(1);
        if(Double.isNaN(value2)){
            value2 = 0;
        }
        double line1 = 0.50 * Math.log((1 + value) / (1 - value)) + 0.5 * value2;

        if (isAppended) {
            tempValues.append(value);
            line.append(line1);

            // the signal line follows the previous line value
            final double previousLine = line.valueAt(1);
            // When no previous line value exists as a number, nothing is appended, so signalLine
            // then holds one value fewer than line.
            if (!Double.isNaN(previousLine)) {
                signalLine.append(previousLine);
            }
        } else {
            tempValues.add(value);
            line.add(line1);
        }
    }

    public final void compute(
            DoubleSeries sourceHighs,
            DoubleSeries sourceLows,
            int period,
            Duplicable tempHL2, Duplicable tempValues, Duplicable line, Duplicable signalLine) {

        // Everything is cleared first because each step appends and reads the previous stored
        // value.
        line.clear();
        signalLine.clear();

        tempHL2.clear();
        tempValues.clear();

        // Example: five bars give a start index of 4, and the loop computes 4, 3, 2, 1 and 0,
        // oldest first, so each step sees the state left by the one before.
        int index = (Math.min(sourceHighs.length(), sourceLows.length()) - this.getRequiredPoints(period));
        if (index < 0) {
            return;
        }
        
        while (index >= 0) {
            this.compute(sourceHighs, sourceLows, period,
                    tempHL2, tempValues, line, signalLine, index, true);
            --index;
        }
    }

    public final int getSourceMinimumPoints(int period) {
        return period;
    }

    public final int getRequiredPoints(int period) {
        // One bar is enough for each step; the period window is enforced by the tempHL2 length
        // check instead.
        return 1;
    }

}
