/*
 * Kinds of PriceLevelWarning: a price too far into or from the market, or a stop too close.
 */
package com.veldefen.trade.commons.orders;

public enum PriceLevelWarningType {
	TOO_FAR_IN_THE_MARKET,
	TOO_FAR_FROM_MARKET,
	STOP_TOO_CLOSE_TO_MARKET,
	STOP_DISTANCE_TOO_CLOSE_TO_MARKET

}
