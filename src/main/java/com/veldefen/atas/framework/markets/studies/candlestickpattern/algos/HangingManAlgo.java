/*
 * Flags each bar whose body is under a tenth of its range, whose low sits more than five ticks
 * under its open, and whose close is in the top quarter of the range, when the inherited up-trend
 * check holds at that bar. A match writes 1 whatever the body's direction, and anything else
 * writes NaN. The batch compute clears output and walks from the highest shared index down to 0,
 * appending one value per bar. inclusive is not consulted.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class HangingManAlgo extends CandleStickAlgo {

    public HangingManAlgo(String name) {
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

        // Example with tickSize 0.25: open 100, close 99.6, high 100.5 and low 95 give a range of
        // 5.5. Then 95 < 98.75, body 0.4 < 0.55, and 0.9 < 1.375 all pass, so d = 1 when the trend
        // check holds.
        if (isUpTrend(high, low, close, 12, index))
            if (low.valueAt(index) < open.valueAt(index) - 5 * tickSize)
                if (Math.abs(open.valueAt(index) - close.valueAt(index)) < 0.1d * (high.valueAt(index) - low.valueAt(index)))
                    if ((high.valueAt(index) - close.valueAt(index)) < 0.25d * (high.valueAt(index) - low.valueAt(index))) {
                        double d2 = close.valueAt(index);
                        double d3 = open.valueAt(index);
                        d = 1;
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
