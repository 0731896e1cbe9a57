/*
 * Mutable holder of filters for a closed-positions query: a begin and end timestamp, an order side
 * and an order status. Callers fill it through setters and read it back through getters; the class
 * has no constructor arguments and checks no values.
 */
package com.veldefen.trade.api.util;

import com.veldefen.trade.commons.order.OrderSide;

/**
 * Request parameters for closed positions.
 *
 */
public class ClosedPositionsRequest {

    /**
     * Both timestamps stay 0 until their setters are called.
     */
    private long beginTimestamp;
    private long endTimestamp;
    /**
     * Stays null until setOrderSide is called.
     */
    private OrderSide orderSide;
    /**
     * Starts as ALL, so a request where setOrderStatus is never called still carries a status
     * rather than null.
     */
    private OrderStatus orderStatus = OrderStatus.ALL;

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public OrderSide getOrderSide() {
        return orderSide;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setOrderSide(OrderSide orderSide) {
        this.orderSide = orderSide;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public enum OrderStatus {
        ALL,
        FILLED,
        INACTIVE
    }
}
