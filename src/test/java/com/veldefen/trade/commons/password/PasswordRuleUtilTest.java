/*
 * Checks the validators PasswordRuleUtil builds per rule type and the order PasswordPolicy gives
 * its rules. passes() fetches a rule's validator and runs its check on one password. The tests
 * cover the character-class rules, rules that take Short parameters, and policy sorting.
 */
package com.veldefen.trade.commons.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The password rules that the change-password dialog checks, built by PasswordRuleUtil from a
 * back-end's PasswordPolicy.
 */
public class PasswordRuleUtilTest {

    /**
     * Needs a rule whose type has a validator, since getValidator returns null for a rule with no
     * type.
     */
    private static boolean passes(PasswordRule rule, String password) throws Exception {
        return PasswordRuleUtil.getValidator(rule).check(password);
    }

    @Test
    public void characterRulesNeedOneMatchingCharacter() throws Exception {
        // A single matching character is enough: ABCd passes by its one d.
        assertTrue(passes(new PasswordRule(PasswordRuleType.LOWER_CASE), "ABCd"));
        assertFalse(passes(new PasswordRule(PasswordRuleType.LOWER_CASE), "ABCD1"));
        assertTrue(passes(new PasswordRule(PasswordRuleType.UPPER_CASE), "abcD"));
        assertTrue(passes(new PasswordRule(PasswordRuleType.NUMERIC), "abc7"));
        assertFalse(passes(new PasswordRule(PasswordRuleType.NUMERIC), "abcd"));
        assertTrue(passes(new PasswordRule(PasswordRuleType.NON_ALPHANUMERIC), "abc!"));
        // A digit counts as alphanumeric, so abc1 fails.
        assertFalse(passes(new PasswordRule(PasswordRuleType.NON_ALPHANUMERIC), "abc1"));
        // A null password fails the check rather than throwing.
        assertFalse(passes(new PasswordRule(PasswordRuleType.LOWER_CASE), null));
    }

    @Test
    public void lengthAndNOfRulesTakeTheirShortParameters() throws Exception {
        // Parameters are boxed as Short. With min 5 and max 8, four letters fail, five pass and
        // nine fail.
        PasswordRule range = new PasswordRule(PasswordRuleType.BETWEEN_MIN_MAX_CHARS, new Object[] {(short) 5, (short) 8});
        assertFalse(passes(range, "abcd"));
        assertTrue(passes(range, "abcde"));
        assertFalse(passes(range, "abcdefghi"));
        // Two of the three classes are needed: abc1 has lowercase and a digit, so it passes; abcd
        // has only lowercase, so it fails.
        PasswordRule twoOfThree = new PasswordRule(PasswordRuleType.N_OF_LOWERCASE_UPPERCASE_AND_DIGIT, new Object[] {(short) 2});
        assertTrue(passes(twoOfThree, "abc1"));
        assertFalse(passes(twoOfThree, "abcd"));
    }

    @Test
    public void policySortsRulesByTypeAndUnknownTypeGivesNoValidator() throws Exception {
        PasswordPolicy policy = new PasswordPolicy(Arrays.asList(new PasswordRule(PasswordRuleType.NUMERIC),
                new PasswordRule(PasswordRuleType.BETWEEN_MIN_MAX_CHARS, new Object[] {(short) 5, (short) 15}),
                new PasswordRule(PasswordRuleType.LOWER_CASE)));
        // The input order NUMERIC, BETWEEN_MIN_MAX_CHARS, LOWER_CASE comes back as
        // BETWEEN_MIN_MAX_CHARS, LOWER_CASE, NUMERIC.
        assertEquals(PasswordRuleType.BETWEEN_MIN_MAX_CHARS, policy.getRules().get(0).getType());
        assertEquals(PasswordRuleType.LOWER_CASE, policy.getRules().get(1).getType());
        assertEquals(PasswordRuleType.NUMERIC, policy.getRules().get(2).getType());
        // A null rule list stays null rather than becoming an empty list.
        assertNull(new PasswordPolicy(null).getRules());
        assertNull(PasswordRuleUtil.getValidator(new PasswordRule(null)));
    }
}
