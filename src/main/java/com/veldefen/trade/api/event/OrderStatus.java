/*
 * Statuses an order event can report, from placement through rejection.
 */
package com.veldefen.trade.api.event;

public enum OrderStatus {
	PLACED, CHANGED, CANCELED, DONE, COMMAND_REJECTED;
}
