/*
 * Unchecked exception, so callers need not declare it; the message is optional.
 */
package com.veldefen.trade.apibridge;

public class IllegalOperationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalOperationException() {
    }

    public IllegalOperationException(String message) {
        super(message);
    }
}
