/*
 * One check that decides whether a password meets a single rule.
 */
package com.veldefen.trade.commons.password;

public interface PasswordValidator {
	public boolean check(String password);

}
