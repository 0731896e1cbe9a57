/*
 * Turns a password rule spec into the matching validator for its rule type.
 */
package unnamed;

import com.veldefen.trade.commons.password.PasswordRuleType;

public abstract class PasswordRuleFactory {
    /**
     * Returns null for a null spec, a null type or any type not listed. BETWEEN_MIN_MAX_CHARS
     * reads args[0] and args[1] in that order, and each must be a Short or a ClassCastException is
     * thrown.
     */
    public static Validator createRule(PasswordRuleSpec ruleSpec) {
        Validator ruleImpl = null;
        if (ruleSpec != null) {
            final PasswordRuleType type = ruleSpec.getType();
            if (type != null) {
                switch (type) {
                    case UPPER_CASE:
                        ruleImpl = new UpperCaseMatcher();
                        break;
                    case LOWER_CASE:
                        ruleImpl = new LowerCaseCharMatcher();
                        break;
                    case NUMERIC:
                        ruleImpl = new DigitCharMatcher();
                        break;
                    case NON_ALPHANUMERIC:
                        ruleImpl = new NonAlphanumericMatcher();
                        break;
                    case BETWEEN_MIN_MAX_CHARS:
                        ruleImpl = new LengthValidator(
                                (Short) ruleSpec.getArgs()[0],
                                (Short) ruleSpec.getArgs()[1]
                        );
                        break;
                    default:
                        return null;
                }
            }
        }
        return ruleImpl;
    }
}
