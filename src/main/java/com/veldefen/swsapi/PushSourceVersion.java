package com.veldefen.swsapi;

/** The message layout of a push source (push source key 11): plain news, analyses or signals. */
public enum PushSourceVersion {
    DEFAULT(0),
    ANALYSES(1),
    SIGNALS(2);

    private final int value;

    PushSourceVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown code gives DEFAULT. */
    public static PushSourceVersion fromValue(int value) {
        for (PushSourceVersion v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return DEFAULT;
    }
}
