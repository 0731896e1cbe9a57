/*
 * Five constants naming bar window kinds, with no fields or behaviour.
 */
package com.veldefen.atas.framework.markets.chartwindow;

public enum ChartWindowType {
    BARS_MOST_RECENT,
    BARS_FROM_DATE,
    BARS_TO_DATE,
    BARS_FROM_DATE_TO_DATE,
    BARS_SERIES;
}
