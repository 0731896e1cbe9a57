/*
 * Immutable login notification combining a connection or authentication state, an optional error
 * reason and a message, all fixed at construction.
 */
package com.veldefen.trade.api.login;

public class LoginEvent {
	/**
	 * Error and message may be null, as LoginAuthenticationResult passes for a state-only result.
	 */
	public LoginEvent(LoginState loginState, LoginError loginError,
			String message) {
		this.loginState = loginState;
		this.loginError = loginError;
		this.message = message;
	}

	public LoginError getLoginError() {
		return loginError;
	}

	public LoginState getLoginState() {
		return loginState;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "LoginEvent [loginState=" + loginState + ", loginError="
				+ loginError + ", message=" + message + "]";
	}

	private LoginState loginState;

	private LoginError loginError;

	private String message;

}
