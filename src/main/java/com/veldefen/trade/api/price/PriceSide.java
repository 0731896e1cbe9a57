/*
 * Price sides whose int value is the ordinal; forValue reverses it.
 */
package com.veldefen.trade.api.price;

public enum PriceSide {
	BID	,
	ASK	,
	MID,
	LAST;

	public static PriceSide forValue(int value) {
		return values()[value];
	}
	
	public int getValue() {
		return ordinal();
	}
}
