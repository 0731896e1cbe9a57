/*
 * Marks bars where the base-class downtrend check with argument 12 passes and an up-bodied bar at
 * index has a body reaching past both ends of the down-bodied body of the bar at index + 1. Each
 * index gets 1.0 or NaN. The series-wide compute clears mergeTo and fills it in descending index
 * order.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class BullishEngulfingAlgo extends CandleStickAlgo {

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo, int index, boolean atTail) {
        double candle;
        if(inRow) {
            if (isDownTrend(high, low, close, 12, index)) {
                if ((close.valueAt(index + 1) <= open.valueAt(index + 1)) &&
                        (close.valueAt(index) >= open.valueAt(index)) &&
                        (close.valueAt(index) >= open.valueAt(index + 1)) &&
                        (open.valueAt(index) <= close.valueAt(index + 1))) {
                    candle = 1.0;
                } else {
                    candle = Double.NaN;
                }
            } else {
                candle = Double.NaN;
            }
        } else {
            if (isDownTrend(high, low, close, 12, index)) {
                // Example: index + 1 opens 102 and closes 100, and index opens 99 and closes 103.
                // Since 103 > 102 and 99 < 100, the result is 1.0. An open of exactly 100 passes
                // only when inRow is true.
                if ((close.valueAt(index + 1) < open.valueAt(index + 1)) &&
                        (close.valueAt(index) > open.valueAt(index)) &&
                        (close.valueAt(index) > open.valueAt(index + 1)) &&
                        (open.valueAt(index) < close.valueAt(index + 1))) {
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

    /**
     * Returns 1; the per-bar test reads one bar beyond index, at index + 1.
     */
    @Override
    public int getAlgoLength() {
        return 1;
    }

    public BullishEngulfingAlgo(String id) {
        super(id);
    }
}
