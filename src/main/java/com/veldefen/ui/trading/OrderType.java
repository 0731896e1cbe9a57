/*
 * Lists the three order kinds; getAll returns them in declaration order.
 */
package com.veldefen.ui.trading;

public enum OrderType {
    MARKET, ENTRY, OCO;

    public static OrderType[] getAll() {
        return new OrderType[]{MARKET, ENTRY, OCO};
    }
}
