/*
 * Kinds an order can take, from market through stop-limit.
 */
package com.veldefen.trade.commons.order;

public enum OrderType {
	MARKET,
	LIMIT,
	LIMIT_TP,
	STOP,
	STOP_LOSS,
	STOP_LIMIT
}
