package com.veldefen.swsapi;

/** The kind of a push source filter (filter definition key 3, user filter key 4). */
public enum PushSourceFilterType {
    UNKNOWN(0),
    KEYWORD(1),
    COUNTRY(2),
    INSTRUMENT(3),
    ANALYSIS(4),
    COMPOSITION(5);

    private final int value;

    PushSourceFilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown code gives UNKNOWN. */
    public static PushSourceFilterType fromValue(int value) {
        for (PushSourceFilterType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /** The type whose {@link #getValue()} is the code (as put in the filter screens' extras). */
    public static PushSourceFilterType fromCode(int code) {
        return fromValue(code);
    }
}
