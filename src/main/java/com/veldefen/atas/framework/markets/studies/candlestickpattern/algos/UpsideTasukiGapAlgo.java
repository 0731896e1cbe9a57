package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;

/**
 * Flags the upside Tasuki gap ending at index: two rising bars with a gap up between them (low of index+1 above the high of index+2), then a falling bar that opens inside the body of index+1 and closes into the gap, below open(index+1) but above close(index+2). The value is 1 on a match and NaN otherwise. Inclusive mode lets the body
 * comparisons accept equality, as in DownsideTasukiGapAlgo.
 */
public class UpsideTasukiGapAlgo extends CandleStickAlgo {

    public UpsideTasukiGapAlgo(String name) {
        super(name);
    }

    @Override
    public int getAlgoLength() {
        // The deepest offset read from the series, index+2.
        return 2;
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, Duplicable output) {
        output.clear();
        int i = Math.min(Math.min(open.length(), high.length()), Math.min(low.length(), close.length())) - 1;
        if (i < 0) return;
        for (; i >= 0; --i) {
            compute(open, high, low, close, tickSize, inclusive, output, i, true);
        }
    }

    /** a below b; with inclusive, a at b passes too. */
    private static boolean below(double a, double b, boolean inclusive) {
        return inclusive ? a <= b : a < b;
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, Duplicable output, int index, boolean append) {
        double o0 = open.valueAt(index), c0 = close.valueAt(index);
        double o1 = open.valueAt(index + 1), c1 = close.valueAt(index + 1);
        double o2 = open.valueAt(index + 2), c2 = close.valueAt(index + 2);
        double h1 = high.valueAt(index + 1), l1 = low.valueAt(index + 1);
        double h2 = high.valueAt(index + 2), l2 = low.valueAt(index + 2);
        boolean match = below(o2, c2, inclusive) && below(o1, c1, inclusive) && below(c0, o0, inclusive) && l1 > h2 && o0 < c1 && below(o1, o0, inclusive) && below(c0, o1, inclusive) && below(c2, c0, inclusive);
        double d = match ? 1 : Double.NaN;
        if (append) {
            output.append(d);
        } else {
            output.add(d);
        }
    }
}
