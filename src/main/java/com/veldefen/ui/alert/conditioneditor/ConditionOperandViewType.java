/*
 * Names four operand view positions; getAll returns a new array of them in declaration order.
 */
package com.veldefen.ui.alert.conditioneditor;

public enum ConditionOperandViewType
{
    LEFT, RIGHT, UPPER, LOWER;

    public static ConditionOperandViewType[] getAll()
    {
        return new ConditionOperandViewType[] { LEFT, RIGHT, UPPER, LOWER };
    }
}
