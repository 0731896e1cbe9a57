/*
 * Represents a trust-check failure; getCause returns the field set by the two cause-taking
 * constructors, and null otherwise.
 */
package com.pridaria.messaging.https;

import java.security.GeneralSecurityException;

public class SSLVerifierException extends GeneralSecurityException {
    private Throwable cause;

    public SSLVerifierException(String msg) {
        super(msg);
    }

    public SSLVerifierException(String msg, Throwable cause) {
        super(msg);
        this.cause = cause;
    }

    public SSLVerifierException() {
        super("No trust material -- trust verification failed");
    }

    public SSLVerifierException(Throwable cause) {
        // cause must be non-null, because its message becomes this exception's message.
        super(cause.getMessage());
        this.cause = cause;
    }

    public Throwable getCause() {
        return this.cause;
    }
}
