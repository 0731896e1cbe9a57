/*
 * Per-character test for the superclass: lower-case letters, per Character.isLowerCase.
 */
package com.veldefen.trade.commons.password.validators;

public class LowerCasePasswordValidator extends CharBasedPasswordValidator {

	@Override
	public boolean check(char aChar) {
		return Character.isLowerCase(aChar);
	}
	
}
