package com.veldefen.atas.framework.markets.studies.si;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class SiAlgo extends StudyAlgorithm {
    public SiAlgo(String code) {
        super(code);
    }

    /**
     * Always 2 whatever limitMove is, because each value needs bar index and the previous bar at
     * index + 1.
     */
    public final int getRequiredPoints(double limitMove) {
        return 2;
    }

    public final int getSourceMinimumPoints(double limitMove) {
        return 2;
    }

    /**
     * Index + 1 is the previous bar. x1 is |H - C(-1)|, x2 is |L - C(-1)|, x3 is |H - L|, x4 is
     * |C(-1) - O(-1)|, and k is Top. Example with H 12, L 9, C 11, O 10, C(-1) 10, O(-1) 9 and
     * limitMove 3: Bottom is 3.25, Top is 2, and the result is 1.75 / 3.25 * 50 * 2 / 3 ≈ 17.95.
     */
    public final double compute(DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, double limitMove, int index) {
        // SI = 50 * Top / Bottom * (C - C(-1) + (C - O)/2 + (C(-1) - O(-1))/4)/L
        // Top = max (|H - C(-1)|, |L - C(-1)|)
        // if |H - C(-1)| is largest,
        //    Bottom = |H - C(-1)| - |L - C(-1)|/2 + |C(-1)-O(-1)|/4
        // if |L - C(-1)| is largest,
        //    Bottom = |L - C(-1)| - |H - C(-1)|/2 + |C(-1)-O(-1)|/4
        // otherwise
        //    Bottom = |H - L| + |C(-1)-O(-1)|/4

        // In the first line, L is the limit move passed to this method.

        double x1 = Math.abs(highs.valueAt(index) - closes.valueAt(index + 1));
        double x2 = Math.abs(lows.valueAt(index) - closes.valueAt(index + 1));
        double x3 = Math.abs(highs.valueAt(index) - lows.valueAt(index));
        double x4 = Math.abs(closes.valueAt(index + 1) - opens.valueAt(index + 1));
        double a;
        double k = Math.max(x1, x2);
        // On ties x1 wins over x2, and either of them wins over x3.
        if (x1 >= Math.max(x2, x3)) {
            a = x1 - x2 / 2 + x4 / 4;
        } else if (x2 >= Math.max(x1, x3)) {
            a = x2 - x1 / 2 + x4 / 4;
        } else {
            a = x3 + x4 / 4;
        }
        // A zero Bottom returns 0 instead of dividing by zero.
        if (a == 0) {
            return 0;
        }
        // limitMove is a divisor here, so it must be nonzero.
        return ((closes.valueAt(index) - closes.valueAt(index + 1)) + (closes.valueAt(index + 1) - opens.valueAt(index + 1)) / 4 + (closes.valueAt(index) - opens.valueAt(index)) / 2) / a * 50 * k / limitMove;
    }

    public final void compute(DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, double limitMove, Duplicable result, int index, boolean addPoint) {
        // Skips when the shortest input lacks bar index or index + 1.
        if (index + getRequiredPoints(limitMove) > Math.min(Math.min(opens.length(), highs.length()), Math.min(lows.length(), closes.length()))) {
            return;
        }
        if (addPoint) {
            result.append(compute(opens, highs, lows, closes, limitMove, index));
        } else {
            result.add(compute(opens, highs, lows, closes, limitMove, index));
        }
    }

    public final void compute(DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, double limitMove, Duplicable result) {
        result.clear();
        // Uses the shortest of the four series. With 5 bars, i runs from 3 down to 0, and 4 values
        // are appended, oldest first.
        int i = Math.min(Math.min(opens.length(), highs.length()), Math.min(lows.length(), closes.length())) - getRequiredPoints(limitMove);
        if (i < 0) {
            return;
        }
       while (i >= 0) {
           result.append(compute(opens, highs, lows, closes, limitMove, i--));
       }
    }
}
