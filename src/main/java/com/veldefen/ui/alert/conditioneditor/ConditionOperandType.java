/*
 * Names six kinds of condition operand; getAll returns them in declaration order.
 */
package com.veldefen.ui.alert.conditioneditor;

public enum ConditionOperandType
{
    QUOTE, CHART, VALUE, STUDY, BAND, FUNCTION;

    public static ConditionOperandType[] getAll()
    {
        return new ConditionOperandType[] { QUOTE, CHART, VALUE, STUDY, BAND, FUNCTION };
    }
}
