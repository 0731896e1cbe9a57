/*
 * Checked exception with three constructors: no arguments, a message, or a message together with a
 * cause.
 */
package com.veldefen.atas.framework.markets.exceptions;

public class MarketDataException extends Exception {
    private static final long serialVersionUID = 4893799354100036886L;

    public MarketDataException() {
    }

    public MarketDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public MarketDataException(String message) {
        super(message);
    }
}
