/*
 * Possible outcomes of an instrument subscription, as carried by InstrumentSubscriptionEvent.
 */
package com.veldefen.trade.api.event;

public enum InstrumentSubscriptionStatus {
	OK, NOT_ENTITLED, SERVER_ERROR, FAILED_OTHER_REASON;
}
