/*
 * Declares lookups of cached orders: all of them, or one by ID.
 */
package com.veldefen.trade.commons.util;

import com.veldefen.trade.commons.order.Order;

import java.util.List;

/**
 * IDs cache for orders
 */

public interface IOrdersCache {

    public List<Order> getAllOrders();

    public Order getOrderById(String id);
}
