/*
 * Records which time-in-force durations are allowed for each order type. Each type's list is
 * created on its first add and holds no duplicates. A lookup returns the stored list itself, or
 * null for a type that was never added.
 */
package com.veldefen.trade.commons.order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderEntitlement {

    private final Map<OrderType, List<OrderTimeInForceType>> allowedOrderDurations;

    public OrderEntitlement() {
        this.allowedOrderDurations = new HashMap<OrderType, List<OrderTimeInForceType>>();
    }

    public void addOrderDuration(OrderType orderType, OrderTimeInForceType activeInForceType) {
        List<OrderTimeInForceType> durations = allowedOrderDurations.get(orderType);
        if (durations == null) {
            durations = new ArrayList<OrderTimeInForceType>();
            allowedOrderDurations.put(orderType, durations);
        }
        // Skipping a duration that is already present means repeated adds leave the list
        // unchanged.
        if (!durations.contains(activeInForceType)) {
            durations.add(activeInForceType);
        }
    }

    /**
     * Callers receive the live list, so any changes they make alter this entitlement.
     */
    public List<OrderTimeInForceType> getDurations(OrderType orderType) {
        return this.allowedOrderDurations.get(orderType);
    }

    public String toString() {
        return "OrderEntitlement{" +
                "allowedOrderDurations=" + allowedOrderDurations +
                '}';
    }
}
