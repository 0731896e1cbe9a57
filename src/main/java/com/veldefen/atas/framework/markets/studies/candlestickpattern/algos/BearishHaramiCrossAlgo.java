/*
 * Marks bars that pass the base-class uptrend check with argument 12, keep their whole range
 * inside the body span of the bar at index + 1, and close within one tickSize of their open. The
 * per-bar compute writes 1.0 or NaN for one index. The series-wide compute clears the target and
 * calls it from the highest index common to all four series down to zero.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class BearishHaramiCrossAlgo extends CandleStickAlgo {

    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo, int index, boolean atTail) {
        double candle;
        if (inRow) {
            if (isUpTrend(high, low, close, 12, index)) {
                // The final clause accepts a close at most tickSize above or at most tickSize
                // below the open, so the body may be no larger than one tick in either direction.
                if ((high.valueAt(index) <= close.valueAt(index + 1)) &&
                        (low.valueAt(index) >= open.valueAt(index + 1)) &&
                        (open.valueAt(index) <= close.valueAt(index + 1)) &&
                        (close.valueAt(index) >= open.valueAt(index + 1)) &&
                        (((close.valueAt(index) >= open.valueAt(index)) &&
                                (close.valueAt(index) <= open.valueAt(index) + tickSize)) ||
                                ((close.valueAt(index) <= open.valueAt(index)) &&
                                        (close.valueAt(index) >= open.valueAt(index) - tickSize)))) {
                    candle = 1.0;
                } else {
                    candle = Double.NaN;
                }
            } else {
                candle = Double.NaN;
            }
        } else {
            if (isUpTrend(high, low, close, 12, index)) {
                // Example with tickSize 0.25: index + 1 opens 100 and closes 104. An index bar
                // with high 103, low 101, open 102 and close 102.25 gives 1.0, while a close of
                // 102.5 gives NaN.
                if ((high.valueAt(index) <= close.valueAt(index + 1)) &&
                        (low.valueAt(index) >= open.valueAt(index + 1)) &&
                        (open.valueAt(index) <= close.valueAt(index + 1)) &&
                        (close.valueAt(index) >= open.valueAt(index + 1)) &&
                        (((close.valueAt(index) >= open.valueAt(index)) &&
                                (close.valueAt(index) <= open.valueAt(index) + tickSize)) ||
                                ((close.valueAt(index) <= open.valueAt(index)) &&
                                        (close.valueAt(index) >= open.valueAt(index) - tickSize)))) {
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
        // The minimum length limits the scan to indices present in all four series; when any
        // series is empty the method returns with mergeTo cleared.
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

    public BearishHaramiCrossAlgo(String id) {
        super(id);
    }
}
