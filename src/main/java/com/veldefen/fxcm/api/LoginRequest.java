package com.veldefen.fxcm.api;

import java.util.Properties;

import unnamed.TradingMessage;

/**
 * The login that the FXCM trading API hands to its TradingSession: user name, password, the
 * connection (environment, "Real" or "Demo") and the URL of the hosts descriptor, with the
 * connection manager properties (the IConnectionManager keys, e.g. AppInfo and AdminMessages).
 * unnamed.LoginRequest is the alerts server's login and a different message.
 */
public class LoginRequest implements TradingMessage {

	public final String userName;
	public final String password;
	public final String connection;
	public final String hostsUrl;
	public final Properties properties = new Properties();

	public LoginRequest(String userName, String password, String connection, String hostsUrl) {
		this.userName = userName;
		this.password = password;
		this.connection = connection;
		this.hostsUrl = hostsUrl;
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}
}
