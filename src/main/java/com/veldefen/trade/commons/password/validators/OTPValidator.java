/*
 * Accepts a one-time code of exactly six digits and ignores whitespace anywhere, so "123 456"
 * passes.
 */
package com.veldefen.trade.commons.password.validators;

import com.veldefen.trade.commons.password.PasswordValidator;

public class OTPValidator implements PasswordValidator {

	@Override
	public boolean check(String password) {
		if (password == null || password.trim().length() == 0) return false;
		int count = 0;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isWhitespace(c)) continue;
			// Any other character rejects the code at once.
			if (Character.isDigit(c)) 
				++count;
			else
				return false;			
		}
		return count == 6;
	}
}
