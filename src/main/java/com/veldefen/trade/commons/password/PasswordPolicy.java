/*
 * Keeps password rules as a read-only copy sorted by type, in PasswordRuleType declaration order,
 * and leaves the caller's list untouched.
 */
package com.veldefen.trade.commons.password;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PasswordPolicy {
	public static Comparator<PasswordRule> comparator = new Comparator<PasswordRule>() {
		@Override
		public int compare(PasswordRule o1, PasswordRule o2) {
			// Null rules and rules without a type get -1, so they sort first.
			int type1 = (o1 == null || o1.getType() == null) ? -1 : o1.getType().ordinal();
			int type2 = (o2 == null || o2.getType() == null) ? -1 : o2.getType().ordinal();
			return Integer.compare(type1, type2);
		}
	};
	private final List<PasswordRule> passwordRules;
	
	public PasswordPolicy(List<PasswordRule> passwordRules) {
		if (passwordRules == null || passwordRules.isEmpty()) {
			// Null or empty input makes getRules return null, not an empty list.
			this.passwordRules = null;
		}
		else {
			List<PasswordRule> _tempRules = new ArrayList<PasswordRule>(passwordRules);
			Collections.sort(_tempRules, comparator);
			this.passwordRules = Collections.unmodifiableList(_tempRules);
		}
	}
	
	public List<PasswordRule> getRules() {
		return this.passwordRules;
	}
}
