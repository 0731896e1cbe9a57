/*
 * Builds LogicalExpression objects from token lists and evaluates them against a TreeMap from
 * operand name to Boolean. The tokens are MessageException operands, Operator values and
 * ParenToken values. evaluate returns a list of BooleanSetting entries whose last entry holds the
 * text and value of the whole expression. A missing operand value or an unbalanced parenthesis
 * makes evaluation throw LogicalExpressionException.
 */
package com.veldefen.alert.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

import unnamed.BooleanSetting;
import unnamed.MessageException;
import unnamed.ParenToken;

/** An alert's condition combines its parts with NOT, AND, OR and parentheses; evaluation lists every step. */
public class LogicalExpressionTest {

    /**
     * The operands are built with the same names that values() uses as keys.
     */
    private static final MessageException A = new MessageException("A");
    private static final MessageException B = new MessageException("B");
    private static final MessageException C = new MessageException("C");

    private static TreeMap values(boolean a, boolean b, boolean c) {
        TreeMap values = new TreeMap();
        values.put("A", a);
        values.put("B", b);
        values.put("C", c);
        return values;
    }

    /**
     * The last setting is the result of the whole expression.
     */
    private static BooleanSetting last(List settings) {
        return (BooleanSetting) settings.get(settings.size() - 1);
    }

    @Test
    public void andNotListsTheOperandsAndEachStep() throws Exception {
        // The expression is A AND NOT B.
        LogicalExpression e = new LogicalExpression(new ArrayList(Arrays.asList(A, Operator.AND, Operator.NOT, B)), null);

        List settings = e.evaluate(values(true, false, false));

        assertEquals("NOT (B)", ((BooleanSetting) settings.get(3)).getKey());
        assertEquals("(A AND NOT (B))", last(settings).getKey());
        // With A true and B false, NOT (B) is true, so the whole expression is true.
        assertTrue(last(settings).getValue());
    }

    @Test
    public void andBindsTighterThanOrUnlessParenthesised() throws Exception {
        LogicalExpression plain = new LogicalExpression(new ArrayList(Arrays.asList(A, Operator.OR, B, Operator.AND, C)), null);
        LogicalExpression grouped = new LogicalExpression(new ArrayList(Arrays.asList(
                ParenToken.OPEN_PAREN, A, Operator.OR, B, ParenToken.CLOSE_PAREN, Operator.AND, C)), null);

        // A OR (B AND C) with A true is true, while (A OR B) AND C with C false is false; so AND
        // binds tighter than OR.
        assertTrue(last(plain.evaluate(values(true, false, false))).getValue());
        assertFalse(last(grouped.evaluate(values(true, false, false))).getValue());
    }

    @Test(expected = LogicalExpressionException.class)
    public void anOperandWithoutValueStopsTheEvaluation() throws Exception {
        // B has no entry in the map.
        TreeMap values = new TreeMap();
        values.put("A", true);
        new LogicalExpression(new ArrayList(Arrays.asList(A, Operator.AND, B)), null).evaluate(values);
    }

    @Test(expected = LogicalExpressionException.class)
    public void anUnbalancedParenthesisStopsTheEvaluation() throws Exception {
        // The closing parenthesis has no opening one.
        new LogicalExpression(new ArrayList(Arrays.asList(A, Operator.AND, B, ParenToken.CLOSE_PAREN)), null).evaluate(values(true, true, false));
    }
}
