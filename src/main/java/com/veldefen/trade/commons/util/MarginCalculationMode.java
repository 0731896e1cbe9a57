/*
 * Margin calculation modes, each with a display label that toString returns. equalsName compares
 * against that label exactly and case-sensitively, and returns false for null.
 */
package com.veldefen.trade.commons.util;

public enum MarginCalculationMode {
    MARGIN_CALC_FOREX("FOREX"),
    MARGIN_CALC_CFD("CFD"),
    MARGIN_CALC_FUTURES("FUTURES"),
    MARGIN_CALC_CFDINDEX("CFD INDEX"),
    MARGIN_CALC_CFDLEVERAGE("CFD LEVERAGE");

    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : name.equals(otherName);
    }

    private final String name;

    private MarginCalculationMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
