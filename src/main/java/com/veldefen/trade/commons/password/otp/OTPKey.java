/*
 * Mutable bean holding a one-time-password secret, the user and broker it belongs to, and its OTP
 * type.
 */
package com.veldefen.trade.commons.password.otp;

public class OTPKey {
	private String user;
	private String broker;
	private String secret;
	private OTPType type;
	
	public OTPKey() {
		
	}		

	public String getBroker() {
		return broker;
	}

	public String getSecret() {
		return secret;
	}

	public OTPType getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public void setBroker(String broker) {
		this.broker = broker;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setType(OTPType type) {
		this.type = type;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// The secret prints as **** when set and as null otherwise, so a logged key doesn't show
		// it.
		return "OTPKey [user=" + user + ", broker=" + broker + ", secret=" + (secret == null ? null : "****") + ", type=" + type + "]";
	}	
}
