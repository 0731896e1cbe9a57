/*
 * Marks each bar that completes a five-bar continuation pattern, writing 1 on a match and NaN
 * otherwise. Bar index+4 must close above its open, and bars index+3 to index+1 must each sit
 * strictly inside bar index+4's high-low range. Bar index must close above its open and at or
 * above bar index+4's high. The batch compute clears output and calls the per-bar compute from the
 * highest shared index down to 0, appending one value per bar.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class RisingThreeMethodsAlgo extends CandleStickAlgo {
    @Override
    public int getAlgoLength() {
        // Largest offset past index that the per-bar compute reads, covering bars index to
        // index+4.
        return 4;
    }

    public RisingThreeMethodsAlgo(String name) {
        super(name);
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, unnamed.Duplicable output) {
        output.clear();
        // Lengths 10, 10, 10, 7 start at i = 6. An empty series gives -1 and leaves output
        // cleared.
        int i = Math.min(Math.min(open.length(), high.length()), Math.min(low.length(), close.length())) - 1;
        if (i < 0) return;
        for (; i >= 0; --i) {
            compute(open, high, low, close, tickSize, inclusive, output, i, true);
        }
    }

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inclusive, unnamed.Duplicable output, int index, boolean append) {
        double d;
        // inclusive allows equality in the three tests on bars index and index+4; the containment
        // tests are strict in both branches.
        if (inclusive) {
            if (!(close.valueAt(index + 4) >= open.valueAt(index + 4))) {
                d = Double.NaN;
            } else if (!(close.valueAt(index) >= open.valueAt(index))) {
                d = Double.NaN;
            } else if (!(close.valueAt(index) >= high.valueAt(index + 4))) {
                d = Double.NaN;
            } else if (!(high.valueAt(index + 3) < high.valueAt(index + 4))) {
                d = Double.NaN;
            } else if (!(low.valueAt(index + 3) > low.valueAt(index + 4))) {
                d = Double.NaN;
            } else if (!(high.valueAt(index + 2) < high.valueAt(index + 4))) {
                d = Double.NaN;
            } else if (!(low.valueAt(index + 2) > low.valueAt(index + 4))) {
                d = Double.NaN;
            } else if (!(high.valueAt(index + 1) < high.valueAt(index + 4))) {
                d = Double.NaN;
            } else if (!(low.valueAt(index + 1) > low.valueAt(index + 4))) {
                d = Double.NaN;
            } else {
                d = 1;
            }
        } else if (close.valueAt(index + 4) > open.valueAt(index + 4)) {
            if (close.valueAt(index) > open.valueAt(index)) {
                if (close.valueAt(index) > high.valueAt(index + 4)) {
                    // The inner-bar tests run from bar index+3 down to index+1 and stop with NaN
                    // at the first failure, the same order the other branch uses.
                    if (!(high.valueAt(index + 3) < high.valueAt(index + 4))) {
                        d = Double.NaN;
                    } else if (!(low.valueAt(index + 3) > low.valueAt(index + 4))) {
                        d = Double.NaN;
                    } else if (!(high.valueAt(index + 2) < high.valueAt(index + 4))) {
                        d = Double.NaN;
                    } else if (!(low.valueAt(index + 2) > low.valueAt(index + 4))) {
                        d = Double.NaN;
                    } else if (!(high.valueAt(index + 1) < high.valueAt(index + 4))) {
                        d = Double.NaN;
                    } else if (!(low.valueAt(index + 1) > low.valueAt(index + 4))) {
                        d = Double.NaN;
                    } else {
                        d = 1;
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
