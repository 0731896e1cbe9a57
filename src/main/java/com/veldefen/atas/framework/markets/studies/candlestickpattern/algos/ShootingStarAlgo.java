/*
 * Flags each bar that closes below its open, with an upper shadow at least twice its body and a
 * close within two ticks of its low, when the inherited up-trend check holds at that bar. A match
 * writes 1 and anything else NaN. The inclusive flag selects between two branches that apply the
 * same five tests in the same order. The batch compute clears output and walks from the highest
 * shared index down to 0, appending one value per bar.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class ShootingStarAlgo extends CandleStickAlgo {

    public ShootingStarAlgo(String name) {
        super(name);
    }

    @Override
    public int getAlgoLength() {
        // Only bar index itself is read by this class's own price tests.
        return 0;
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, unnamed.Duplicable output) {
        output.clear();
        int i = Math.min(Math.min(open.length(), high.length()), Math.min(low.length(), close.length())) - 1;
        if (i < 0) return;
        for (; i >= 0; --i) {
            compute(open, high, low, close, tickSize, inclusive, output, i, true);
        }
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, unnamed.Duplicable output, int index, boolean append) {
        double d;

        // Example with tickSize 0.25: open 100, close 99, high 103 and low 98.6 give a shadow of 3
        // >= 2, then 99 < 100 and 0.4 <= 0.5 pass, so d = 1 when the trend check holds.
        if (inclusive) {
            if (!isUpTrend(high, low, close, 12, index))
                d = Double.NaN;
            else if (!(high.valueAt(index) > open.valueAt(index)))
                d = Double.NaN;
            else if (!(high.valueAt(index) - open.valueAt(index) >= 2 * (open.valueAt(index) - close.valueAt(index))))
                d = Double.NaN;
            else if (!(close.valueAt(index) < open.valueAt(index)))
                d = Double.NaN;
            else if (!(close.valueAt(index) - low.valueAt(index) <= 2 * tickSize))
                d = Double.NaN;
            else
                d = 1;
        } else {
            // When close is above open the right side of the shadow test is negative, so that test
            // passes and the close < open test after it rejects the bar.
            if (!isUpTrend(high, low, close, 12, index))
                d = Double.NaN;
            else if (!(high.valueAt(index) > open.valueAt(index)))
                d = Double.NaN;
            else if (!(high.valueAt(index) - open.valueAt(index) >= 2 * (open.valueAt(index) - close.valueAt(index))))
                d = Double.NaN;
            else if (!(close.valueAt(index) < open.valueAt(index)))
                d = Double.NaN;
            else if (!(close.valueAt(index) - low.valueAt(index) <= 2 * tickSize))
                d = Double.NaN;
            else
                d = 1;
        }

        if (append) output.append(d);
        else
            output.add(d);
    }
}
