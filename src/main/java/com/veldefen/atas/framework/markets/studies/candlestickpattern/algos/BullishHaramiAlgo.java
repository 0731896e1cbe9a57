/*
 * Marks bars whose body lies inside the larger body of a down bar at index + 1, gated by the
 * base-class downtrend check with argument 12. The per-bar compute produces 1.0 or NaN for one
 * index. The series-wide compute clears mergeTo and calls it for each index shared by the four
 * series, from highest to zero.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class BullishHaramiAlgo extends CandleStickAlgo{
    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo, int index, boolean atTail) {
        double candle;
        if(inRow) {
            if (isDownTrend(high, low, close, 12, index)) {
                // The bar at index may close up or down. Its open and close must both lie between
                // the close and open of the bar at index + 1, and its absolute body must be
                // strictly smaller than that bar's body.
                if ((close.valueAt(index + 1) <= open.valueAt(index + 1)) &&
                        (close.valueAt(index) <= open.valueAt(index + 1)) &&
                        (close.valueAt(index) >= close.valueAt(index + 1)) &&
                        (open.valueAt(index) <= open.valueAt(index + 1)) &&
                        (open.valueAt(index) >= close.valueAt(index + 1)) &&
                        (Math.abs(close.valueAt(index) - open.valueAt(index)) < open.valueAt(index + 1) - close.valueAt(index + 1))) {
                    candle = 1.0;
                } else {
                    candle = Double.NaN;
                }
            } else {
                candle = Double.NaN;
            }
        } else {
            if (isDownTrend(high, low, close, 12, index)) {
                // Example: index + 1 runs from 104 down to 100. An index bar opening at 101 and
                // closing at 103 lies inside with body 2 < 4 and gives 1.0. Opening at 100 and
                // closing at 104 fails the size check, since 4 is not below 4.
                if ((close.valueAt(index + 1) < open.valueAt(index + 1)) &&
                        (close.valueAt(index) <= open.valueAt(index + 1)) &&
                        (close.valueAt(index) >= close.valueAt(index + 1)) &&
                        (open.valueAt(index) <= open.valueAt(index + 1)) &&
                        (open.valueAt(index) >= close.valueAt(index + 1)) &&
                        (Math.abs(close.valueAt(index) - open.valueAt(index)) < open.valueAt(index + 1) - close.valueAt(index + 1))) {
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

    public BullishHaramiAlgo(String id) {
        super(id);
    }
}
