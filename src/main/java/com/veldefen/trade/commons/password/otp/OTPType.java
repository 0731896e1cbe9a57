/*
 * OTP kinds; only time-based codes are defined.
 */
package com.veldefen.trade.commons.password.otp;

public enum OTPType {
	TIME_BASED;
}
