/*
 * Checked exception for single sign-on failures, carrying no message or cause.
 */
package com.veldefen.fxcm.external.api.transport.sso;

public class SSOException extends Exception {

    public SSOException() {
    }

}
