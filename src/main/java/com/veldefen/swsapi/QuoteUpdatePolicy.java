package com.veldefen.swsapi;

/**
 * How the streaming server sends quote updates, sent as the "qup" parameter of the connect URL and
 * chosen by the configured update policy code. ALL (code 0, the configuration's default) is the
 * only policy the code names.
 */
public enum QuoteUpdatePolicy {
    ALL(0);

    private final int value;

    QuoteUpdatePolicy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
