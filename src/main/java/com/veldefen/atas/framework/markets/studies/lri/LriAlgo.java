package com.veldefen.atas.framework.markets.studies.lri;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class LriAlgo extends StudyAlgorithm {

    /**
     * Calculates y value of the latest point in a linear
     * regression for given closes.
     *
     * @return value
     */
    public final double compute(
            DoubleSeries closes,
            int period,
            int offset) {


        // Sums of x and x² for x = 1..period, for example 105 and 1015 for period 14. Period 999
        // gives an int product of 999*1000*1999 = 1,997,001,000, which is still under the int
        // limit.
        final double nSum = period * (period + 1) * 0.5f;
        final double nSqSum = period * (period + 1) * (2 * period + 1) / 6.0f;

        double tempPrice = 0, tempIndicatorNum = 0, tempIndicatorDenom = 0;
        double tempIndicator;
        for (int nBar = 0; nBar < period; nBar++) {

            // x = nBar + 1, so the close at offset gets x = period, the largest x.
            final int nOffset = offset + period - 1 - nBar;
            tempPrice += closes.valueAt(nOffset);
            tempIndicatorNum += (nBar + 1) * closes.valueAt(nOffset);
        }

        tempIndicatorNum = period * tempIndicatorNum - nSum * tempPrice;
        // Period 1 makes this denominator 0.
        tempIndicatorDenom = period * nSqSum - nSum * nSum;

        tempIndicator = tempIndicatorNum / tempIndicatorDenom;

        // Intercept a = (Σy − b·Σx)/n, then value = a + b·period, the fitted line at the close at
        // offset. Example: period 3 with closes 10, 12, 14 at x = 1, 2, 3 gives slope 2, intercept
        // 8 and value 14.
        double value = tempPrice - nSum * tempIndicator;
        value /= period;
        value += tempIndicator * period;

        return value;
    }

    /**
     * compute linear regression indicator
     */
    public final void compute(
            DoubleSeries closes,
            int period,
            Duplicable lri,
            int offset,
            boolean notify) {

        // Returns with no output when the window offset..offset+period-1 would run past the end of
        // closes.
        if ((offset + getSourceMinimumPoints(period)) > closes.length()) {
            return;
        }

        double value = compute(closes, period, offset);

        if (notify) {
            lri.append(value);
        } else {
            lri.add(value);
        }
    }

    /**
     * Compute linear regression indicator
     */
    public final void compute(
            DoubleSeries closes,
            int period,
            Duplicable lri) {

        lri.clear();

        // Oldest window first, with offset 0 last. For 20 closes and period 14 this appends 7
        // values. With fewer closes than period, lri stays empty.
        int startOffset = closes.length() - getRequiredPoints(period);

        if (startOffset < 0) {
            return;
        }

        for (; startOffset >= 0; startOffset--) {
            compute(closes, period, lri, startOffset, true);
        }
    }

    /**
     * Gets number of minimum required points for calculation
     * of source
     *
     * @return point count
     */
    public int getSourceMinimumPoints(int period) {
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
    public LriAlgo(String code) {
        super(code);
    }
}
