/*
 * Per-character test for the superclass: upper-case letters, per Character.isUpperCase.
 */
package com.veldefen.trade.commons.password.validators;

public class UpperCasePasswordValidator extends CharBasedPasswordValidator {

	@Override
	public boolean check(char aChar) {
		return Character.isUpperCase(aChar);
	}
	
}
