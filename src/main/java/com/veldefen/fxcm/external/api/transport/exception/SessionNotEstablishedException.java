/*
 * Runtime exception type for a transport session that is not established, with optional message
 * and cause.
 */
package com.veldefen.fxcm.external.api.transport.exception;

public class SessionNotEstablishedException extends RuntimeException {

    public SessionNotEstablishedException() {
    }

    public SessionNotEstablishedException(String message, Throwable cause) {
        super(message, cause);
    }

}
