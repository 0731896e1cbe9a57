/*
 * Connection and login states converted to and from integers by ordinal; forValue throws outside
 * the seven constants.
 */
package com.veldefen.trade.api.login;

public enum LoginState {
	CONNECTION_FAILED, LOGIN_FAILED, DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, AUTHENTICATED;

	public static LoginState forValue(int value) {
		return LoginState.values()[value];
	}

	public int getValue() {
		return ordinal();
	}

}
