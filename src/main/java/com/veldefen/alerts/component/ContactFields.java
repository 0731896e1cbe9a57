/*
 * Kinds of alert contact; only EMAIL_ADDRESS has display text, a label read once from application
 * resources when the enum loads, while DEVICE shows empty text.
 */
package com.veldefen.alerts.component;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.StringRes;

public enum ContactFields {
	EMAIL_ADDRESS, DEVICE;
	public static String emailAddressLabel = AbstractBaseApplication.resources.getString(StringRes.R6);

	public static ContactFields[] allValues() {
		return new ContactFields[] { EMAIL_ADDRESS, DEVICE };
	}

	@Override
	public String toString() {
		switch (this) {
		case EMAIL_ADDRESS:
			return emailAddressLabel;
		default:
			break;
		}
		return "";
	}
}
