/*
 * Marks bars whose body sits inside the body of an up bar at index + 1 and is smaller than it,
 * gated by the base-class uptrend check with argument 12. The per-bar compute writes 1.0 or NaN
 * for one index. The series-wide compute clears the target and calls it for every shared index,
 * from highest to zero.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class BearishHaramiAlgo extends CandleStickAlgo{
    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo, int index, boolean atTail) {
        double candle;
        if(inRow) {
            if (isUpTrend(high, low, close, 12, index)) {
                // The bar at index may rise or fall. Its open and close must both lie between the
                // open and close of the bar at index + 1, and its absolute body must be strictly
                // smaller than that bar's body.
                if ((close.valueAt(index + 1) > open.valueAt(index + 1)) &&
                        (close.valueAt(index) >= open.valueAt(index + 1)) &&
                        (close.valueAt(index) <= close.valueAt(index + 1)) &&
                        (open.valueAt(index) >= open.valueAt(index + 1)) &&
                        (open.valueAt(index) <= close.valueAt(index + 1)) &&
                        (Math.abs(open.valueAt(index) - close.valueAt(index)) < close.valueAt(index + 1) - open.valueAt(index + 1))) {
                    candle = 1.0;
                } else {
                    candle = Double.NaN;
                }
            } else {
                candle = Double.NaN;
            }
        } else {
            if (isUpTrend(high, low, close, 12, index)) {
                // Example: index + 1 runs from 100 to 104. An index bar opening at 103 and closing
                // at 101 lies inside with body 2 < 4 and gives 1.0. Opening at 104 and closing at
                // 100 fails, because a body of 4 is not below 4.
                if ((close.valueAt(index + 1) > open.valueAt(index + 1)) &&
                        (close.valueAt(index) >= open.valueAt(index + 1)) &&
                        (close.valueAt(index) <= close.valueAt(index + 1)) &&
                        (open.valueAt(index) >= open.valueAt(index + 1)) &&
                        (open.valueAt(index) <= close.valueAt(index + 1)) &&
                        (Math.abs(open.valueAt(index) - close.valueAt(index)) < close.valueAt(index + 1) - open.valueAt(index + 1))) {
                    candle = 1.0;
                } else {
                    candle = Double.NaN;
                }
            } else {
                candle = Double.NaN;
            }
        }
        if(atTail) {
            mergeTo.append(candle);
        } else {
            mergeTo.add(candle);
        }
    }


    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo) {
        mergeTo.clear();
        int index = Math.min(Math.min(open.length(), high.length()), Math.min(low.length(), close.length()))-1;
        if(index < 0)
            return;
        for(;index >= 0; index--) {
            compute(open, high, low, close, tickSize, inRow, mergeTo, index, true);
        }
    }

    @Override
    public int getAlgoLength() {
        return 1;
    }

    public BearishHaramiAlgo(String id) {
        super(id);
    }
}
