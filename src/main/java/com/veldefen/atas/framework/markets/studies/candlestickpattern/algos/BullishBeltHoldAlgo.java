/*
 * Flags bullish belt-hold bars with 1.0 and all others with NaN, after the base-class downtrend
 * check with argument 12 passes at index. The series-wide compute clears mergeTo and fills it by
 * calling the per-bar compute from the highest shared index down to zero. The per-bar test reads
 * the bar at index and the bar at index + 1.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class BullishBeltHoldAlgo extends CandleStickAlgo{
    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo, int index, boolean atTail) {
        double candle;
        if(inRow) {
            if (isDownTrend(high, low, close, 12, index)) {
                // In the inRow branch every comparison also admits equality, so an open exactly
                // five ticks below the prior close still passes. The open must still equal the low
                // exactly as doubles.
                if ((close.valueAt(index + 1) <= open.valueAt(index + 1)) &&
                        (open.valueAt(index) <= close.valueAt(index + 1) - (5 * tickSize)) &&
                        (open.valueAt(index) == low.valueAt(index)) &&
                        (close.valueAt(index) >= open.valueAt(index))) {
                    candle = 1.0;
                } else {
                    candle = Double.NaN;
                }
            } else {
                candle = Double.NaN;
            }
        } else {
            if (isDownTrend(high, low, close, 12, index)) {
                // Example with tickSize 0.25: index + 1 opens 102 and closes 100, so index must
                // open below 98.75. Opening at 98, equal to its low, and closing at 101 gives 1.0.
                if ((close.valueAt(index + 1) < open.valueAt(index + 1)) &&
                        (open.valueAt(index) < close.valueAt(index + 1) - (5 * tickSize)) &&
                        (open.valueAt(index) == low.valueAt(index)) &&
                        (close.valueAt(index) > open.valueAt(index))) {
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

    public BullishBeltHoldAlgo(String id) {
        super(id);
    }
}
