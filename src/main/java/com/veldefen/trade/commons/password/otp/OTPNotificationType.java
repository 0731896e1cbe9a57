/*
 * Kinds of OTP notification; key exchange is the only one.
 */
package com.veldefen.trade.commons.password.otp;

public enum OTPNotificationType {
	KEY_EXCHANGE;
}
