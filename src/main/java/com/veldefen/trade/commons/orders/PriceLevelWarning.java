/*
 * Pairs an order with a price-level warning kind and optional parameters, held as an array that
 * getParameters returns as is.
 */
package com.veldefen.trade.commons.orders;

import com.veldefen.trade.commons.order.Order;

import java.util.List;

public class PriceLevelWarning {
	private PriceLevelWarningType type;
	private final Order order;	
	private final Object[] parameters;
	
	public PriceLevelWarning(PriceLevelWarningType type, Order order, List<Object> parameters) {
		// A null or empty list becomes a null array, never an empty one.
		this(type, order, parameters != null && parameters.size() > 0 ? parameters.toArray(new Object[parameters.size()]) : null);
	}
	
	public PriceLevelWarning(PriceLevelWarningType type, Order order, Object[] parameters) {
		this.type = type;
		this.order = order;
		this.parameters = parameters;
	}
	
	public PriceLevelWarning(PriceLevelWarningType type, Order order) {
		// The cast picks the array overload, since a bare null would match both.
		this(type, order, (Object[]) null);
	}

	public Order getOrder() {
		return order;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public PriceLevelWarningType getType() {
		return type;
	}	
}
