/*
 * Maps trend labels to Trend values.
 */
package com.veldefen.ui.nfta;

public enum Trend {
    BULLISH,
    STRONG_BULLISH,
    BEARISH,
    STRONG_BEARISH,
    NEUTRAL;

    private Trend() {
    }

    /**
     * Labels use spaces, as in "STRONG BULLISH"; null or unknown text gives null.
     */
    public static Trend fromString(String trend) {
        return "BULLISH".equals(trend)?BULLISH:("STRONG BULLISH".equals(trend)?STRONG_BULLISH:("BEARISH".equals(trend)?BEARISH:("STRONG BEARISH".equals(trend)?STRONG_BEARISH:("NEUTRAL".equals(trend)?NEUTRAL:null))));
    }
}
