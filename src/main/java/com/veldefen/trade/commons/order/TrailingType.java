/*
 * Trailing modes for an order: none, dynamic or fixed.
 */
package com.veldefen.trade.commons.order;

public enum TrailingType {
	NONE,
	DYNAMIC,
	FIXED

}
