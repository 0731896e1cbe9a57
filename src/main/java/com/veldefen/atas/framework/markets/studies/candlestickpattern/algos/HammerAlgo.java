/*
 * Classifies each bar as a small-bodied candle whose low lies well under its open and whose close
 * sits near its high, but only where the inherited down-trend check holds at that bar. A match
 * writes BLACK_RED or WHITE_GREEN depending on body direction, and any other bar gets NaN. The
 * batch compute clears output and calls the per-bar compute from the highest shared index down to
 * 0. The inclusive flag does not change the result.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class HammerAlgo extends CandleStickAlgo {

    public static final double BLACK_RED = 1;
    public static final double WHITE_GREEN = 2;

    public HammerAlgo(String name) {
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

        // Example with tickSize 0.25: open 100, close 100.4, high 101 and low 96 give a range of
        // 5. Then 96 < 98.75, body 0.4 < 0.5, and 0.6 < 1.25 all pass. A bar with high equal to
        // low always fails the body test, since no absolute value is below 0.
        if (isDownTrend(high, low, close, 12, index))
            if (low.valueAt(index) < open.valueAt(index) - 5 * tickSize)
                if (Math.abs(open.valueAt(index) - close.valueAt(index)) < 0.1d * (high.valueAt(index) - low.valueAt(index)))
                    if ((high.valueAt(index) - close.valueAt(index)) < 0.25d * (high.valueAt(index) - low.valueAt(index))) {
                        // A close at or above the open, including a zero body, gives WHITE_GREEN,
                        // so the example above yields 2.
                        if (close.valueAt(index) < open.valueAt(index)) {
                            d = BLACK_RED;
                        } else {
                            d = WHITE_GREEN;
                        }
                    } else {
                        d = Double.NaN;
                    }
                else {
                    d = Double.NaN;
                }
            else {
                d = Double.NaN;
            }
        else {
            d = Double.NaN;
        }

        if (append) output.append(d);
        else
            output.add(d);
    }
}
