package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;

/**
 * Flags three black crows ending at index: three falling bars, each closing below the one before and opening inside the body of the one before. The value is 1 on a match and NaN otherwise. Inclusive mode lets the body
 * comparisons accept equality, as in DownsideTasukiGapAlgo.
 */
public class ThreeBlackCrowsAlgo extends CandleStickAlgo {

    public ThreeBlackCrowsAlgo(String name) {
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
        boolean match = below(c2, o2, inclusive) && below(c1, o1, inclusive) && below(c0, o0, inclusive) && c1 < c2 && c0 < c1 && below(o1, o2, inclusive) && below(c2, o1, inclusive) && below(o0, o1, inclusive) && below(c1, o0, inclusive);
        double d = match ? 1 : Double.NaN;
        if (append) {
            output.append(d);
        } else {
            output.add(d);
        }
    }
}
