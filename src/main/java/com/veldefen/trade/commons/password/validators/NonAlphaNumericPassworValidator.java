/*
 * Per-character test for the superclass: anything that is neither a letter nor a digit, including
 * whitespace and punctuation.
 */
package com.veldefen.trade.commons.password.validators;

public class NonAlphaNumericPassworValidator extends CharBasedPasswordValidator {

	@Override
	public boolean check(char aChar) {
		return !Character.isAlphabetic(aChar) && !Character.isDigit(aChar);
	}

}
