/*
 * Kinds of password rule, which PasswordRuleUtil maps to validators.
 */
package com.veldefen.trade.commons.password;

public enum PasswordRuleType {
	BETWEEN_MIN_MAX_CHARS,
	LOWER_CASE,
	UPPER_CASE,
	NUMERIC,
	NON_ALPHANUMERIC,
	MIN_CHARS,
	N_OF_LOWERCASE_UPPERCASE_AND_DIGIT;
}
