/*
 * Pairs a PasswordRuleType with optional arguments; the one-argument constructor leaves args null,
 * so callers of getArgs must handle null.
 */
package unnamed;

import com.veldefen.trade.commons.password.PasswordRuleType;

public class PasswordRuleSpec {
    public final PasswordRuleType type;
    public final Object[] args;

    public PasswordRuleSpec(PasswordRuleType type) {
        this(type, null);
    }

    public PasswordRuleSpec(PasswordRuleType type, Object[] args) {
        this.type = type;
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }

    public PasswordRuleType getType() {
        return type;
    }
}
