/*
 * Lists the chart output series choices; getAll returns a new array on each call.
 */
package com.veldefen.core.chart;

public enum ChartOutputSeriesType {
    OHLC, HA, ALL;

    public static ChartOutputSeriesType[] getAll() {
        return new ChartOutputSeriesType[]{OHLC, HA, ALL};
    }
}
