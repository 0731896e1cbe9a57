package com.veldefen.trade.commons.password;

/**
 * One rule of a password policy: its type and the parameters that the type takes (Short values
 * for the length rules, see PasswordRuleUtil).
 */
public class PasswordRule {
	private final PasswordRuleType type;
	private final Object[] parameters;

	public PasswordRule(PasswordRuleType type) {
		this(type, new Object[0]);
	}

	public PasswordRule(PasswordRuleType type, Object[] parameters) {
		this.type = type;
		this.parameters = parameters;
	}

	public PasswordRuleType getType() {
		return type;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
