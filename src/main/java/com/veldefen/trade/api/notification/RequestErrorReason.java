package com.veldefen.trade.api.notification;

/**
 * Error sources for automatic events.
 * 
 */
public enum RequestErrorReason {
	/**
	 * Fallback reason when no more specific constant applies.
	 */
	UNKNOWN,
	/**
	 * The closed positions request failed.
	 */
	CLOSED_POSITIONS_REQUEST_FAILED;
}
