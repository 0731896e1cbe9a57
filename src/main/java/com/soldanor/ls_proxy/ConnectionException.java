/*
 * Checked exception with a private integer error code and a public, fixed table of connection
 * error messages.
 */
package com.soldanor.ls_proxy;

public class ConnectionException extends Exception {


    /**
     * Message table for connection failures; entry 0 is the generic unspecified-error text.
     */
    public static final String[] c = { "Unspecified error",
            "Server Connection Timeout",
            "Connection given up",
            "Connection request was obsolete",
            "Server answer timeout",
            "Parameters incompatible with current connection",
            "Unexpected error while connecting"
            };
    
    
    private int errorCode;
    
  
}
