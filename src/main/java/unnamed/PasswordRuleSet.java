package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules a new password must pass (PasswordRuleSpec entries: length, lower/upper case, digit,
 * other character), in the order given; the screens show one line per rule and check each.
 */
public class PasswordRuleSet {

    public final List rules;

    /**
     * Keeps a copy, so later changes to the caller's list do not change the rules.
     */
    public PasswordRuleSet(List rules) {
        this.rules = Collections.unmodifiableList(new ArrayList(rules));
    }

    public List getRules() {
        return rules;
    }
}
