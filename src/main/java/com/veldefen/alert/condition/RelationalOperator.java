/*
 * Lists the relational and crossing/channel operators an alert condition can use, each with a
 * script value and an HTML-safe form. Every constant adds itself to a shared value map while it is
 * being built, so fromValue can resolve a string such as ">=" back to GREATER_EQUALS.
 */
package com.veldefen.alert.condition;

import java.util.HashMap;
import java.util.Map;

import unnamed.NumberFormatter;

public enum RelationalOperator {

    GREATER(">", "&gt;"),
    GREATER_EQUALS(">=", "&gt;="),
    LOWER("<", "&lt;"),
    LOWER_EQUALS("<=", "&lt;="),
    CROSSOVER("isCrossingOver"),
    CROSSUP("isCrossingUp"),
    CROSSDOWN("isCrossingDown"),
    ENTERING_CHANNEL("isEnteringChannel"),
    EXITING_CHANNEL("isExitingChannel"),
    INSIDE_CHANNEL("isInsideChannel"),
    OUTSIDE_CHANNEL("isOutsideChannel");

    public static Map valueMap;
    private String value;
    private String htmlValue;


    /**
     * Used for word-style operators, whose HTML form is the same as the value.
     */
    RelationalOperator(String value) {
        this(value, value);
    }

    RelationalOperator(String value, String htmlValue) {
        this.value = value;
        this.htmlValue = htmlValue;
        // A later constant with the same value would replace the earlier map entry; all current
        // values are distinct.
        getValueMap().put(value, this);
    }

    /**
     * Returns null for a value that no constant registered, e.g. "==".
     */
    public static RelationalOperator fromValue(String value) {
        return (RelationalOperator) getValueMap().get(value);
    }

    // created lazily, since the enum constructors register themselves before static initializers run
    public static synchronized Map getValueMap() {
        if (valueMap == null) {
            valueMap = new HashMap();

        }
        return valueMap;
    }

    public String getHtmlValue() {
        return htmlValue;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Display text is delegated to NumberFormatter rather than taken from value or name.
        return NumberFormatter.format(this);
    }

}
