/*
 * Accepts a non-null password whose length is at least minLen; a minLen of 0 accepts an empty
 * string.
 */
package com.veldefen.trade.commons.password.validators;

import com.veldefen.trade.commons.password.PasswordValidator;

public class PasswordMinLengthValidator implements PasswordValidator {
	protected short minLen;
	
	
	public PasswordMinLengthValidator(short minLen) {
		this.minLen = minLen;
	}



	@Override
	public boolean check(String password) {
		return password != null && password.length() >= this.minLen;
	}


}
