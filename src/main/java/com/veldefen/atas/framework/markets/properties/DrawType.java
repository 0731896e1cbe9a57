package com.veldefen.atas.framework.markets.properties;

/**
 * How a study output series is drawn (see StudySeriesManager): as a line, a section, a histogram or
 * bars, a pair of histograms, signs, or not at all.
 */
public enum DrawType {
    DRAW_NONE,
    DRAW_LINE,
    DRAW_SECTION,
    DRAW_HISTOGRAM,
    DRAW_HISTOGRAM_PAIR,
    DRAW_BAR,
    DRAW_SIGN
}
