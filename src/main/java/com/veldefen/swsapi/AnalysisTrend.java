package com.veldefen.swsapi;

/** A trend that an analysis or signal push filter selects (coded as one byte). */
public enum AnalysisTrend {
    UNKNOWN(-1),
    ALL(0),
    TREND_CHANGE(1),
    BULLISH(2),
    BEARISH(3);

    private final int value;

    AnalysisTrend(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown code gives UNKNOWN. */
    public static AnalysisTrend fromValue(int value) {
        for (AnalysisTrend t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
