/*
 * Swap calculation types, each carrying a display label that toString returns.
 */
package com.veldefen.trade.commons.util;

public enum SwapType {
    SWAP_DISABLED("DISABLED"),
    SWAP_BY_POINTS("BY POINTS"),
    SWAP_BY_SYMBOL_CURRENCY("BY SYMBOL CURRENCY"),
    SWAP_BY_MARGIN_CURRENCY("BY MARGIN CURRENCY"),
    SWAP_BY_GROUP_CURRENCY("BY GROUP CURRENCY"),
    SWAP_BY_INTEREST_CURRENT("BY CURRENT INTERES"),
    SWAP_BY_INTEREST_OPEN("BY OPEN INTEREST"),
    SWAP_REOPEN_BY_CLOSE_PRICE("REOPEN BY CLOSE PRICE"),
    SWAP_REOPEN_BY_BID("REOPEN BY BID"),
    SWAP_BY_PROFIT_CURRENCY("BY CURRENCY PROFIT"),
    SWAP_BY_DOLLARS("BY DOLLARS"),
    SWAP_BY_INTERES("BY INTEREST");

    /**
     * Compares with the label, not the constant name. For example, "BY POINTS" matches
     * SWAP_BY_POINTS, while "SWAP_BY_POINTS" only works with valueOf. Returns false for null.
     */
    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : name.equals(otherName);
    }

    private final String name;

    private SwapType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
