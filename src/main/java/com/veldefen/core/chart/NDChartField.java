/*
 * Pairs each chart field with a one-letter code and a byte type code, both kept unchanged after
 * construction. getAll returns a new array on every call.
 */
package com.veldefen.core.chart;

public enum NDChartField {
    ASK("a", (byte) 3),
    BID("b", (byte) 2),
    LAST("l", (byte) 1);

    private final String name;
    private final byte type;

    NDChartField(String name, byte type) {
        this.name = name;
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public static NDChartField[] getAll() {
        return new NDChartField[]{ASK, BID, LAST};
    }
}
