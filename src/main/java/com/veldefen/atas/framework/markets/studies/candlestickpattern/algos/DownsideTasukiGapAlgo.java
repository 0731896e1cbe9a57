/*
 * Marks each bar that completes a three-bar gap pattern, writing 1 on a match and NaN otherwise
 * into the output series. The batch compute clears output and calls the per-bar compute from the
 * highest index shared by all four series down to 0, appending one value each time. Bars index+2
 * and index+1 must close at or below their open, with bar index+1's high under bar index+2's low.
 * Bar index must open inside bar index+1's body and close between bar index+1's open and bar
 * index+2's close.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class DownsideTasukiGapAlgo extends CandleStickAlgo {

    public DownsideTasukiGapAlgo(String name) {
        super(name);
    }

    @Override
    public int getAlgoLength() {
        // Largest offset past index that the per-bar compute reads.
        return 2;
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, unnamed.Duplicable output) {
        output.clear();
        // The shortest series sets the start: lengths 5, 5, 4, 5 give i = 3, so bars 3, 2, 1, 0
        // are evaluated in that order.
        int i = Math.min(Math.min(open.length(), high.length()), Math.min(low.length(), close.length())) - 1;
        if (i < 0) return;
        for (; i >= 0; --i) {
            compute(open, high, low, close, tickSize, inclusive, output, i, true);
        }
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, unnamed.Duplicable output, int index, boolean append) {
        double d;
        // inclusive lets the body-direction and bound tests pass on equal prices, while the gap
        // test and open[index] < open[index+1] stay strict in both modes. A NaN in any compared
        // price fails its test and yields NaN.
        if (inclusive) {
            if (!(close.valueAt(index + 2) <= open.valueAt(index + 2))) {
                d = Double.NaN;
            } else {
                // Example: bar index+2 has open 110, close 102 and low 100, bar index+1 has open
                // 97, close 92 and high 98, and bar index has open 94 and close 99. That passes
                // all seven tests, so d = 1.
                if (!(close.valueAt(index + 1) <= open.valueAt(index + 1)) || !(close.valueAt(index) >= open.valueAt(index)) || !(high.valueAt(index + 1) < low.valueAt(index + 2)) || !(open.valueAt(index) >= close.valueAt(index + 1)) || !(open.valueAt(index) < open.valueAt(index + 1)) || !(close.valueAt(index) >= open.valueAt(index + 1)) || !(close.valueAt(index) <= close.valueAt(index + 2))) {
                    d = Double.NaN;
                } else {
                    d = 1;
                }
            }
        } else if (close.valueAt(index + 2) < open.valueAt(index + 2)) {
            if (!(close.valueAt(index + 1) < open.valueAt(index + 1)) || !(close.valueAt(index) > open.valueAt(index)) || !(high.valueAt(index + 1) < low.valueAt(index + 2)) || !(open.valueAt(index) > close.valueAt(index + 1)) || !(open.valueAt(index) < open.valueAt(index + 1)) || !(close.valueAt(index) > open.valueAt(index + 1)) || !(close.valueAt(index) < close.valueAt(index + 2))) {
                d = Double.NaN;
            } else {
                d = 1;
            }
        } else {
            d = Double.NaN;
        }
        if (append) {
            output.append(d);
        } else {
            output.add(d);
        }
    }
}
