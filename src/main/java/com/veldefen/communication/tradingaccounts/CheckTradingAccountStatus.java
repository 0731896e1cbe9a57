package com.veldefen.communication.tradingaccounts;

import java.util.HashMap;
import java.util.Map;

public enum CheckTradingAccountStatus {
	/**
	 * Account locked
	 */
	LOCKED(1),

	/**
	 * Account open
	 */
	OPEN(2),

	/**
	 * Account closed
	 */
	CLOSED(3),

	/**
	 * Account not found
	 */
	NOT_FOUND(4);

	/**
	 * Maps status codes to account statuses
	 */
	public static Map statusByCode = new HashMap();

	/**
	 * Status code
	 */
	private int statusCode;

	/**
	 * @param code
	 *            status code value
	 */
	private CheckTradingAccountStatus(int code) {
		statusCode = code;
	}

	static {
		// Enum constants are built before the map field is initialised, so the map is filled here
		// and not in the constructor, where it would still be null.
		for (CheckTradingAccountStatus _enum : values()) {
			statusByCode.put(_enum.getStatusCode(), _enum);
		}
	}

	/**
	 * Get account status by status code
	 * 
	 * @param code
	 *            code value of status
	 * @return account status, or null if the code is unknown
	 */
	public static CheckTradingAccountStatus fromStatusCode(int code) {
		// The int code is boxed to match the Integer keys.
		return (CheckTradingAccountStatus) statusByCode.get(code);
	}

	/**
	 * Get status code of this account status
	 * 
	 * @return final integer value
	 */
	public final int getStatusCode() {
		return statusCode;
	}
}
