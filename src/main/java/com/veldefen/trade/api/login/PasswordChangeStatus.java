/*
 * Password change outcomes mapped to integers by ordinal; forValue throws
 * ArrayIndexOutOfBoundsException for values outside 0 to 4.
 */
package com.veldefen.trade.api.login;

public enum PasswordChangeStatus {
	CHANGE_PASSWORD_OK,

	CHANGE_PASSWORD_NOT_AUTHENTICATED,

	CHANGE_PASSWORD_PRESENT_IN_HISTORY,

	CHANGE_PASSWORD_FAILED,
	CHANGE_PASSWORD_INVALID_FORMAT;

	public static PasswordChangeStatus forValue(int value) {
		return PasswordChangeStatus.values()[value];
	}

	public int getValue() {
		return ordinal();
	}
}
