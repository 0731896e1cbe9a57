/*
 * Builds the PasswordValidator for one PasswordRule and reads any limits from the rule's
 * parameters, which must be Short values.
 */
package com.veldefen.trade.commons.password;

import com.veldefen.trade.commons.password.validators.AtLeastNFromPasswordValidators;
import com.veldefen.trade.commons.password.validators.LowerCasePasswordValidator;
import com.veldefen.trade.commons.password.validators.NonAlphaNumericPassworValidator;
import com.veldefen.trade.commons.password.validators.NumericPasswordValidator;
import com.veldefen.trade.commons.password.validators.PasswordLengthRangeValidator;
import com.veldefen.trade.commons.password.validators.PasswordMinLengthValidator;
import com.veldefen.trade.commons.password.validators.UpperCasePasswordValidator;

public class PasswordRuleUtil {

	public static PasswordValidator getValidator(PasswordRule rule) throws Exception {
		// A null rule or one with no type gets no validator.
		if (rule == null || rule.getType() == null) {
			return null;
		}
		switch (rule.getType()) {
			case BETWEEN_MIN_MAX_CHARS:
				// Parameters 0 and 1 are the inclusive min and max lengths; a value that is not a
				// Short throws ClassCastException.
				short min = (Short) rule.getParameters()[0];
				short max = (Short) rule.getParameters()[1];
				return new PasswordLengthRangeValidator(min, max);

			case LOWER_CASE:
				return new LowerCasePasswordValidator();

			case UPPER_CASE:
				return new UpperCasePasswordValidator();

			case NUMERIC:
				return new NumericPasswordValidator();

			case NON_ALPHANUMERIC:
				return new NonAlphaNumericPassworValidator();

			case MIN_CHARS:
				short min2 = (Short) rule.getParameters()[0];
				return new PasswordMinLengthValidator(min2);

			case N_OF_LOWERCASE_UPPERCASE_AND_DIGIT:
				// Passes when at least n of the lower-case, upper-case and digit checks pass; with
				// n=2, "abc1" passes through its lower-case letters and its digit.
				short n = (Short) rule.getParameters()[0];
				PasswordValidator[] passwordValidators = new PasswordValidator[] { new LowerCasePasswordValidator(), new UpperCasePasswordValidator(), new NumericPasswordValidator() };
				return new AtLeastNFromPasswordValidators(n, passwordValidators);
		}
		// Every current type returns above, so only a type added to the enum without a case
		// reaches this line.
		return null;
	}
}
