package com.veldefen.trade.api.event;

/** Status of the position */
public enum PositionStatus {
	/** Position edited */
	EDITED,
	/** Position added */
	ADDED,
	/** Position closed */
	CLOSED;
}
