/*
 * Marks each bar that completes a two-bar reversal once the inherited down-trend check holds at
 * index, writing 1 on a match and NaN otherwise. Bar index+1 must close below its open. Bar index
 * must open under bar index+1's low, close above its own open, and close between bar index+1's
 * body midpoint and that bar's open. The batch compute clears output and drives the per-bar
 * compute from the highest shared index down to 0, appending each result.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class PiercingLineAlgo extends CandleStickAlgo {

    @Override
    public int getAlgoLength() {
        // Largest offset past index that the per-bar compute reads.
        return 1;
    }

    public PiercingLineAlgo(String name) {
        super(name);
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

        // The trend check runs first in both branches, so a failing trend yields NaN before any
        // price comparison. inclusive only relaxes the body-direction tests of bars index+1 and
        // index; the gap, midpoint and upper-bound tests are the same in both branches.
        if (inclusive) {
            if (isDownTrend(high, low, close, 12, index)) {
                if (!(open.valueAt(index) < low.valueAt(index + 1))) {
                    d = Double.NaN;
                } else if (!(close.valueAt(index + 1) <= open.valueAt(index + 1))) {
                    d = Double.NaN;
                } else if (!(close.valueAt(index) >= open.valueAt(index))) {
                    d = Double.NaN;
                } else if (!(close.valueAt(index) >= close.valueAt(index + 1) + (open.valueAt(index + 1) - close.valueAt(index + 1)) / 2.0)) {
                    d = Double.NaN;
                } else if (!(close.valueAt(index) <= open.valueAt(index + 1))) {
                    d = Double.NaN;
                } else {
                    d = 1;
                }
            } else {
                d = Double.NaN;
            }
        } else if (isDownTrend(high, low, close, 12, index)) {
            if (!(open.valueAt(index) < low.valueAt(index + 1))) {
                d = Double.NaN;
            } else if (!(close.valueAt(index + 1) < open.valueAt(index + 1))) {
                d = Double.NaN;
            } else if (!(close.valueAt(index) > open.valueAt(index))) {
                d = Double.NaN;
            } else if (!(close.valueAt(index) >= close.valueAt(index + 1) + (open.valueAt(index + 1) - close.valueAt(index + 1)) / 2.0)) {
                d = Double.NaN;
            } else if (!(close.valueAt(index) <= open.valueAt(index + 1))) {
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
