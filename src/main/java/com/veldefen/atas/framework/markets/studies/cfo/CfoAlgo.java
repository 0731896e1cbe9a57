/*
 * Computes CFO for one bar as the percentage gap between the close and a least-squares line fitted
 * to earlier tempSma points, where tempSma is filled by SMA.compute. The seven-argument compute
 * handles one bar at a given offset. The five-argument compute clears both series and calls it
 * once for each offset, from the oldest down to 0.
 */
package com.veldefen.atas.framework.markets.studies.cfo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class CfoAlgo extends StudyAlgorithm {

    /**
     * Constructs new StudyAlgorithm instance
     */
    public CfoAlgo(String code) {
        super(code, new String[] { "SMA" });
    }

    public final void compute(final DoubleSeries closes, final int maPeriod, final int regrPeriod,
            final Duplicable tempSma, final Duplicable main, final int offset, final boolean newBar) {
        if (getRequiredPoints(maPeriod, regrPeriod) + offset > closes.length()) {
            return;
        }

        SMA.compute(closes, maPeriod, tempSma, offset, newBar);

        // Leaves main untouched until tempSma has regrPeriod + 1 entries, because the fit reads
        // tempSma indexes 1 to regrPeriod.
        if (tempSma.length() < regrPeriod + 1) {
            return;
        }

        double sum_xy = 0.0;
        double sum_xx = 0.0;
        double sum_y = 0.0;
        double sum_x = 0.0;
        for (int i = 0; i < regrPeriod; ++i) {
            final int x = closes.length() - 1 - (i + 1) - offset;
            final double y = tempSma.valueAt(i + 1);
            sum_xy += y * x;
            sum_x += x;
            sum_xx += (double) x * x;
            sum_y += tempSma.valueAt(i + 1);
        }

        // a is the slope and b the intercept, and value projects the line to x = closes.length() -
        // 1 - offset. Example: length 10, offset 0, regrPeriod 2, tempSma index 1 = 10 and index 2
        // = 9. Then x = 8 and 7, a = (286 - 285) / (226 - 225) = 1, b = (19 - 15) / 2 = 2 and
        // value = 11. A close of 10 then gives cfo = (10 - 11) * 100 / 10 = -10.
        final double a = (sum_xy * regrPeriod - sum_x * sum_y) / (sum_xx * regrPeriod - sum_x * sum_x);
        final double b = (sum_y - sum_x * a) / regrPeriod;
        final double value = a * (closes.length() - 1 - offset) + b;

        final double cfo = (closes.valueAt(offset) - value) * 100 / closes.valueAt(offset);

        if (newBar) {
            main.append(cfo);
        } else {
            main.add(cfo);
        }
    }

    public final void compute(final DoubleSeries closes, final int maPeriod, final int regrPeriod,
            final Duplicable tempSma, final Duplicable main) {
        tempSma.clear();
        main.clear();

        // getRequiredPoints returns only maPeriod, so this is the oldest offset the single-bar
        // check still accepts.
        int offset = closes.length() - getRequiredPoints(maPeriod, regrPeriod);

        if (offset < 0) {
            return;
        }

        while (offset >= 0) {
            compute(closes, maPeriod, regrPeriod, tempSma, main, offset, true);
            offset--;
        }
    }

    public final int getRequiredPoints(final int maPeriod, final int regrPeriod) {
        return maPeriod;
    }

    public final int getSourceMinimumPoints(final int maPeriod, final int regrPeriod) {
        return maPeriod + regrPeriod;
    }
}
