/*
 * Result of a password change request, holding its status and the new password, both fixed at
 * construction.
 */
package com.veldefen.trade.api.login;

public class PasswordChangeEvent {

	public PasswordChangeEvent(PasswordChangeStatus passwordChangeStatus,
			String newPassword) {
		super();
		this.passwordChangeStatus = passwordChangeStatus;
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public PasswordChangeStatus getPasswordChangeStatus() {
		return passwordChangeStatus;
	}

	/**
	 * Prints **** whenever a password is set, so the password itself never appears in the string;
	 * a null password prints as null.
	 */
	@Override
	public String toString() {
		return "LoginEvent [passwordChangeStatus=" + passwordChangeStatus
				+ ", newPassword=" + (newPassword == null ? null : "****") + "]";
	}

	private PasswordChangeStatus passwordChangeStatus;

	private String newPassword;
}
