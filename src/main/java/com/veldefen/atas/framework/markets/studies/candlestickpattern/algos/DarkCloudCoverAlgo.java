/*
 * Marks bars completing a dark cloud cover once the base-class uptrend check with argument 12
 * passes at index. The match is a down bar at index that opens above the high of the up bar at
 * index + 1 and closes between that bar's open and the midpoint of its body. The series-wide
 * compute fills mergeTo from the highest shared index down to zero.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class DarkCloudCoverAlgo extends CandleStickAlgo {

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo, int index, boolean atTail) {

        double candle;
        if (isUpTrend(high, low, close, 12, index)) {
            // Example: index + 1 has open 100, close 104 and high 105, so the midpoint is 102. An
            // index bar opening at 106 and closing at 101 gives 1.0. A close of 103 fails the
            // midpoint check, and a close of 99 falls below the prior open.
            if ((open.valueAt(index) > high.valueAt(index + 1)) &&
                    (close.valueAt(index + 1) > open.valueAt(index + 1)) &&
                    (close.valueAt(index) < open.valueAt(index)) &&
                    (close.valueAt(index) <= close.valueAt(index + 1) - ((close.valueAt(index + 1) - open.valueAt(index + 1)) / 2)) &&
                    (close.valueAt(index) >= open.valueAt(index + 1))) {
                candle = 1.0;
            } else {
                candle = Double.NaN;
            }
        } else {
            candle = Double.NaN;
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

    public DarkCloudCoverAlgo(String id) {
        super(id);
    }
}
