/*
 * Immutable pairing of a subscription outcome status with the instrument symbol it applies to,
 * both fixed at construction.
 */
package com.veldefen.trade.api.event;

public class InstrumentSubscriptionEvent {
	private final InstrumentSubscriptionStatus status;
	private final String symbol;

	public InstrumentSubscriptionEvent(InstrumentSubscriptionStatus status, String symbol) {
		this.status = status;
		this.symbol = symbol;
	}

	public InstrumentSubscriptionStatus getStatus() {
		return status;
	}

	public String getSymbol() {
		return symbol;
	}
}
