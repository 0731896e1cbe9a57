/*
 * Chains the study's steps over one close series: RSI.compute fills the rsi working series from
 * the closes, then BB.compute and two SMA.compute calls read that rsi series to fill up, down and
 * middle and the price and signal lines. One compute overload handles a single start position, and
 * the other clears the series and replays the first over every position. The point-count helpers
 * report how much source data the study asks for.
 */
package com.veldefen.atas.framework.markets.studies.tdi;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class TdiAlgo extends StudyAlgorithm {

    /**
     * Only RSI.compute receives dataStartPosition; the three later calls always start at 0 on the
     * rsi series.
     */
    public void compute(DoubleSeries sourceCloses, int rsiPeriod, int pricePeriod, int signalPeriod, int volatility, double standardDeviations, Duplicable averageGain, Duplicable averageLoss, Duplicable rsi, Duplicable bollMiddle, Duplicable up, Duplicable down, Duplicable middle, Duplicable price, Duplicable signal, int dataStartPosition, boolean updatingLast) {
        // RSI
        RSI.compute(sourceCloses, rsiPeriod, averageGain, averageLoss, rsi, dataStartPosition, updatingLast);
        // BB
        BB.compute(rsi, volatility, standardDeviations, middle, up, down, 0, updatingLast);
        // Price, Signal
        SMA.compute(rsi, pricePeriod, price, 0, updatingLast);
        // The price and signal lines differ only in their period, pricePeriod and signalPeriod
        // respectively.
        SMA.compute(rsi, signalPeriod, signal, 0, updatingLast);
    }

    /**
     * Full rebuild: clears the working and output series first, then replays the single-position
     * overload.
     */
    public void compute(DoubleSeries sourceCloses, int rsiPeriod, int pricePeriod, int signalPeriod, int volatility, double standardDeviations, Duplicable averageGain, Duplicable averageLoss, Duplicable rsi, Duplicable bollMiddle, Duplicable up, Duplicable down, Duplicable middle, Duplicable price, Duplicable signal) {
        averageGain.clear();
        averageLoss.clear();
        rsi.clear();
        up.clear();
        down.clear();
        middle.clear();
        price.clear();
        signal.clear();

        // Positions run from length minus rsiPeriod down to 0 with updatingLast true; e.g. 20
        // closes and rsiPeriod 13 give positions 7 down to 0, eight calls, and fewer than 13
        // closes skip the loop and leave every series empty.
        for (int i = sourceCloses.length() - rsiPeriod; i >= 0; i--) {
            compute(sourceCloses, rsiPeriod, pricePeriod, signalPeriod, volatility, standardDeviations, averageGain, averageLoss, rsi, bollMiddle, up, down, middle, price, signal, i, true);
        }
    }

    /**
     * The names listed are the codes of the algorithms that compute calls.
     */
    public TdiAlgo(String code) {
        super(code, new String[]{"RSI", "BB", "SMA"});
    }

    /**
     * With the defaults 13, 2, 3 and 34 this gives max(13 + 34, 2, 3) = 47.
     */
    public final int getRequiredPoints(int rsiPeriod, int pricePeriod, int signalPeriod, int volatility) {
        return Math.max(Math.max(rsiPeriod + volatility, pricePeriod), signalPeriod);
    }

    /**
     * Returns rsiPeriod whatever the other three values are.
     */
    public final int getSourceMinimumPoints(int rsiPeriod, int pricePeriod, int signalPeriod, int volatility) {
        return rsiPeriod;
    }

}
