/*
 * Wraps a LoginEvent together with a platform string; the platform stays null until setPlatform is
 * called.
 */
package com.veldefen.trade.api.login;

public class LoginAuthenticationResult {

	public LoginAuthenticationResult(LoginEvent loginEvent) {
		this.loginEvent = loginEvent;
	}

	/**
	 * Builds a LoginEvent holding only the state, with error and message both null.
	 */
	public LoginAuthenticationResult(LoginState loginState) {
		this.loginEvent = new LoginEvent(loginState, null, null);
	}

	public LoginEvent getLoginEvent() {
		return loginEvent;
	}

	public String getPlatform() {
		return platform;
	}

	public void setLoginEvent(LoginEvent loginEvent) {
		this.loginEvent = loginEvent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	private LoginEvent loginEvent;
	private String platform;

}
