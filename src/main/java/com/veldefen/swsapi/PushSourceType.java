package com.veldefen.swsapi;

/** The kind of a push source, as the server codes it (push source key 10). */
public enum PushSourceType {
    UNKNOWN(0),
    NEWS(1),
    ANALYSES(2),
    SIGNALS(3),
    CALENDAR(4);

    private final int value;

    PushSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown code gives UNKNOWN. */
    public static PushSourceType fromValue(int value) {
        for (PushSourceType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
