package com.veldefen.trade.api;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

/**
 * Handlers for the order and position windows, installed through
 * VeldeFenTradingLink.forceCustomActions. Each method gets an untyped args object that the caller
 * defines.
 */
public interface CustomActions {

    /**
     * ADD tags a new order and EDIT a change to an existing one. ChartOrderNotifier takes the same
     * tag.
     */
    public static enum CustomOrderAction {
        ADD, EDIT;
    }

    /**
     * Add a new market order
     */
    void addMarketOrderWindowCustom(Object args, InstrumentInformation info);

    /**
     * Edit existing order
     */
    void editOrderWindowCustom(Object args, Order order, CustomActions.CustomOrderAction actionType);

    /**
     * Edit existing position
     */
    void editPositionWindowCustom(Object args, PositionWrapper position);

    /**
     * Close existing positions
     */
    void closePositionWindowCustom(Object args, PositionWrapper position);

    /*
     * Add Order to an existing position
     */
    void addOrderToPosition(Object args, OrderType type, PositionWrapper position);

}
