package com.veldefen.trade.commons.password.validators;

import com.veldefen.trade.commons.password.PasswordValidator;

/**
 * A password passes when at least one of its characters passes check(char).
 */
public abstract class CharBasedPasswordValidator implements PasswordValidator {

	public abstract boolean check(char aChar);

	@Override
	public boolean check(String password) {
		if (password == null) {
			return false;
		}
		for (int i = 0; i < password.length(); i++) {
			if (check(password.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
