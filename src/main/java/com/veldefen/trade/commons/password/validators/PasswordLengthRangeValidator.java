/*
 * Adds an inclusive upper length bound to the inherited minimum; with 8 and 16, lengths 8 to 16
 * pass.
 */
package com.veldefen.trade.commons.password.validators;

public class PasswordLengthRangeValidator extends PasswordMinLengthValidator {
	protected short maxLen;
	
	
	public PasswordLengthRangeValidator(short minLen, short maxLen) {
		super(minLen);
		this.maxLen = maxLen;	
	}


	@Override
	public boolean check(String password) {
		return password != null && password.length() <= this.maxLen && super.check(password);
	}
}
