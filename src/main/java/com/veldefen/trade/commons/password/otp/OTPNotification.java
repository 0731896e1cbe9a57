/*
 * Mutable message pairing an OTPKey with the kind of notification, such as a key exchange, that
 * carries it. Setters can replace either field after construction.
 */
package com.veldefen.trade.commons.password.otp;

public class OTPNotification {
	private OTPKey otpKey;
	private OTPNotificationType notificationType;
	
	public OTPNotification(OTPNotificationType type, OTPKey key) {
		this.notificationType = type;
		this.otpKey = key;
	}

	public OTPNotificationType getNotificationType() {
		return notificationType;
	}

	public OTPKey getOtpKey() {
		return otpKey;
	}

	public void setNotificationType(OTPNotificationType notificationType) {
		this.notificationType = notificationType;
	}

	public void setOtpKey(OTPKey otpKey) {
		this.otpKey = otpKey;
	}

}
