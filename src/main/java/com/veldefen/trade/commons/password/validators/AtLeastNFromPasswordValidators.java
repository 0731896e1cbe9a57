/*
 * Passes a password when at least n of its validators accept it.
 */
package com.veldefen.trade.commons.password.validators;

import com.veldefen.trade.commons.password.PasswordValidator;

public class AtLeastNFromPasswordValidators implements PasswordValidator {
	protected short n;
	protected PasswordValidator[] validators;
	
	
	public AtLeastNFromPasswordValidators(short n, PasswordValidator[] validators) {
		this.n = n;
		this.validators = validators;
	}


	@Override
	public boolean check(String password) {
		if (validators == null || password == null) return false;
		int count = 0;
		for (int i = 0; i < validators.length; i++) {
			// Stopping at n keeps count from overshooting the equality test; with n=2 and three
			// passing checks, the result is still true.
			if (count >= n) break;
			if (validators[i] != null && validators[i].check(password)) {
				++count;
			}
		}
		return count == n;
	}

}
