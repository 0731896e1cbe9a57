/*
 * Two trade directions; getOpposite maps each direction to the other.
 */
package com.veldefen.trade.commons.order;

public enum OrderSide {
    BUY,
    SELL;

    public OrderSide getOpposite() {
        return BUY.equals(this) ? SELL : OrderSide.BUY;
    }
}
