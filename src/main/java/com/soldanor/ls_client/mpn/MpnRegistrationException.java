/*
 * Checked exception that carries a nullable Integer result code.
 */
package com.soldanor.ls_client.mpn;

public class MpnRegistrationException extends Exception {
    private Integer _resultCode;
}
