/*
 * Event carrying an order, the status it moved to, optional details text, a flag for events
 * received automatically from the system, and a time value. Each shorter constructor chains into
 * the five-argument one, which alone assigns the fields. Omitted values become null details, a
 * false flag and a time of 0. No setters exist, so an instance never changes after construction.
 */
package com.veldefen.trade.api.event;

import com.veldefen.trade.commons.order.Order;

public class OrderEvent {
	public OrderEvent(OrderStatus status, Order order) {
		this(status, order, null);
	}

	public OrderEvent(OrderStatus status, Order order, String details) {
		this(status, order, details, false);
	}

	/**
	 * No time is given here, so it stays 0.
	 */
	public OrderEvent(OrderStatus status, Order order, String details,
			boolean isAutomaticEventReceivedFromSystem) {
		this(status, order, details, isAutomaticEventReceivedFromSystem, 0);
	}

	/**
	 * Takes a time but always marks the event as not received automatically.
	 */
	public OrderEvent(OrderStatus status, Order order, String details, long time) {
		this(status, order, details, false, time);
	}

	public OrderEvent(OrderStatus status, Order order, String details,
			boolean isAutomaticEventReceivedFromSystem, long time) {
		this.orderStatus = status;
		this.order = order;
		this.details = details;
		this.isAutomaticEventReceivedFromSystem = isAutomaticEventReceivedFromSystem;
		this.time = time;
	}

	public String getDetails() {
		return details;
	}

	public Order getOrder() {
		return order;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public long getTime() {
		return time;
	}

	public boolean isAutomaticEventReceivedFromSystem() {
		return isAutomaticEventReceivedFromSystem;
	}

	@Override
	public String toString() {
		return "OrderEvent [orderStatus=" + orderStatus + ", order=" + order
				+ ", details=" + details + "]";
	}

	private OrderStatus orderStatus;

	private Order order;

	private String details;

	private boolean isAutomaticEventReceivedFromSystem;

	private long time;
}
