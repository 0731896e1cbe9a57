/*
 * Marks each bar that completes a three-bar reversal, writing 1 on a match and NaN on every other
 * bar. Bar index+2 must close above its open, and bar index+1 must close above bar index+2's
 * close. Bar index must open no higher than a threshold taken from bar index+1's body, and must
 * close below its own open. The batch compute clears output and calls the per-bar compute from the
 * highest shared index down to 0 with append set.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class EveningStarAlgo extends CandleStickAlgo {
    public static final double UP = 1;
    public static final double DOWN = 2;

    public EveningStarAlgo(String name) {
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
        // The shortest of the four series sets the start, so lengths 6, 6, 6, 3 evaluate bars 2,
        // 1, 0 in that order.
        int i = Math.min(Math.min(open.length(), high.length()), Math.min(low.length(), close.length())) - 1;
        if (i < 0) return;
        for (; i >= 0; --i) {
            compute(open, high, low, close, tickSize, inclusive, output, i, true);
        }
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, unnamed.Duplicable output, int index, boolean append) {
        double d;
        // inclusive turns each of the four tests from strict into one that also passes on equal
        // prices; the tests and their order are otherwise the same in both branches. A NaN in any
        // compared price makes its test fail and gives NaN.
        if (inclusive) {
            if (!(close.valueAt(index + 2) >= open.valueAt(index + 2))) {
                d = Double.NaN;
            } else if (!(close.valueAt(index + 1) >= close.valueAt(index + 2))) {
                d = Double.NaN;
            } else if (!(open.valueAt(index) <= Math.abs((close.valueAt(index + 1) - open.valueAt(index + 1)) / 2.0) + open.valueAt(index + 1))) {
                d = Double.NaN;
            } else if (!(close.valueAt(index) <= open.valueAt(index))) {
                d = Double.NaN;
            } else {
                double d2 = close.valueAt(index);
                double d3 = open.valueAt(index);
                double d4 = close.valueAt(index + 1);
                double d5 = open.valueAt(index + 1);
                double d6 = close.valueAt(index + 2);
                double d7 = open.valueAt(index + 2);
                d = 1;
            }
        } else if (close.valueAt(index + 2) > open.valueAt(index + 2)) {
            if (close.valueAt(index + 1) > close.valueAt(index + 2)) {
                if (open.valueAt(index) < Math.abs((close.valueAt(index + 1) - open.valueAt(index + 1)) / 2.0) + open.valueAt(index + 1)) {
                    if (close.valueAt(index) < open.valueAt(index)) {
                        d = 1;
                    } else {
                        d = Double.NaN;
                    }
                } else {
                    d = Double.NaN;
                }
            } else {
                d = Double.NaN;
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
