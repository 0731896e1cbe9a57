package com.veldefen.atas.framework.markets.studies.lra;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/*
 * Calculates the slope angle of a linear regression line of equal length at the price range required.
 * The slope angle is expressed by the arc tangent function and its unit is degrees.
 *
 */
public class LraAlgo extends StudyAlgorithm {

    /**
     * Calculates Linear Regression Angle for a
     * given closes.
     *
     * @return value
     */
    private final double compute(DoubleSeries closes, int period, int offset) {
        // Converts the atan result from radians to degrees.
        double FIXEDPI = 180.0 / Math.PI;
        // nSum is 1+2+...+period and nSqSum is 1²+...+period², the sums of x and x² for x =
        // 1..period. For period 10 they are 55 and 385. The int product stays in range: period 100
        // gives 100*101*201 = 2,030,100.
        double nSum = period * (period + 1) * 0.5;
        double nSqSum = period * (period + 1) * (2 * period + 1) / 6.0;

        double tempPrice = 0, tempIndicatorNum = 0, tempIndicatorDenom = 0;
        double tempIndicator;
        for (int nBar = 0; nBar < period; nBar++) {
            // x = nBar + 1, so the close at offset+period-1 gets x = 1 and the close at offset
            // gets x = period.
            int nOffset = offset + period - 1 - nBar;
            tempPrice += closes.valueAt(nOffset);
            tempIndicatorNum += (nBar + 1) * closes.valueAt(nOffset);
        }

        tempIndicatorNum = period * tempIndicatorNum - nSum * tempPrice;
        // Least-squares denominator n·Σx² − (Σx)²; for period 10 it is 3850 − 3025 = 825. Period 1
        // makes it 0.
        tempIndicatorDenom = period * nSqSum - nSum * nSum;
        tempIndicator = tempIndicatorNum / tempIndicatorDenom;
        // The slope is price change per bar, so the angle depends on the price scale: a slope of 1
        // gives 45 degrees.
        tempIndicator = FIXEDPI * Math.atan(tempIndicator);

        return tempIndicator;
    }

    /**
     * compute Linear Regression Angle
     */
    public final void compute(DoubleSeries closes, int period, Duplicable lra, int offset, boolean notify) {
        // Returns with no output when the window offset..offset+period-1 would run past the end of
        // closes.
        if ((offset + getSourceMinimumPoints(period)) > closes.length()) {
            return;
        }

        double value = compute(closes, period, offset);

        if (notify) {
            lra.append(value);
        } else {
            lra.add(value);
        }
    }

    /**
     * Compute Linear Regression Angle
     */
    public final void compute(DoubleSeries closes, int period, Duplicable lra) {
        lra.clear();

        // Oldest window first. For 25 closes and period 10, offsets run from 15 down to 0 and
        // append 16 values, with offset 0 last. With fewer closes than period, lra stays empty.
        int startOffset = closes.length() - period;

        if (startOffset < 0) {
            return;
        }

        for (; startOffset >= 0; startOffset--) {
            compute(closes, period, lra, startOffset, true);
        }
    }

    /**
     * Gets number of minimum required points for calculation
     * of source
     */
    public final int getSourceMinimumPoints(int period) {
        return period;
    }

    /**
     * Gets number of minimum required points for calculation
     * of study
     *
     * @return point count
     */
    public final int getRequiredPoints(int period) {
        return period;
    }

    /**
     * constructor
     */
    public LraAlgo(String code) {
        super(code);
    }
}
