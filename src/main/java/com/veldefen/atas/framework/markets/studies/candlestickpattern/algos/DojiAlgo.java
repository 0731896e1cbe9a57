/*
 * Marks each bar whose body is at most 7% of its high-low range with 1.0 and every other bar with
 * NaN. It uses only the bar at index and makes no trend check. The series-wide compute clears
 * mergeTo and fills it from the highest shared index down to zero.
 */
package com.veldefen.atas.framework.markets.studies.candlestickpattern.algos;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public class DojiAlgo extends CandleStickAlgo {
    @Override
    public void compute(DoubleSeries open, DoubleSeries high, DoubleSeries low, DoubleSeries close, double tickSize, boolean inRow, Duplicable mergeTo, int index, boolean atTail) {
        double candle;
        // Example: high 110 and low 100 allow a body of up to 0.7, so open 105 and close 105.5
        // match. When high equals low, only an exact match of open and close passes.
        if(Math.abs(close.valueAt(index) - open.valueAt(index)) <= ((high.valueAt(index) - low.valueAt(index)) * 0.07)) {
            candle = 1.0;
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
        return 0;
    }

    public DojiAlgo(String id) {
        super(id);
    }
}
