package com.pridaria.reports.https;

import java.security.GeneralSecurityException;

/**
 * Serious SSL trust-verifier checking exception.
 */
public class SSLVerifierException extends GeneralSecurityException {

    private Throwable cause;

    /**
     * Constructor.
     */
    public SSLVerifierException() {

        super("No trust material -- trust verification failed");
    }

    /**
     * Constructor.
     *
     * @param  cause                    the cause
     */
    public SSLVerifierException(Throwable cause) {

        super(cause.getMessage());
        this.cause = cause;
    }

    /**
     * Constructor.
     *
     * @param  message                  message that explains the exception
     */
    public SSLVerifierException(String message) {

        super(message);
    }

    /**
     * Constructor.
     *
     * @param  message                  message that explains the reason for the
     *                                  exception
     * @param  cause                    the cause
     */
    public SSLVerifierException(String message, Throwable cause) {

        super(message);
        this.cause = cause;
    }

    /**
     * Obtain the cause of the reported throwable.
     */
    @Override
    public Throwable getCause() {

        return cause;
    }
}
