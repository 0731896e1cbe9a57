/*
 * Per-character test for the superclass: digits, per Character.isDigit.
 */
package com.veldefen.trade.commons.password.validators;

public class NumericPasswordValidator extends CharBasedPasswordValidator {

	@Override
	public boolean check(char aChar) {
		return Character.isDigit(aChar);
	}

}
