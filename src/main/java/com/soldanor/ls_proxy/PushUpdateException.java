/*
 * Checked exception with a private integer error code and a public table of update-flow error
 * messages.
 */
package com.soldanor.ls_proxy;

public class PushUpdateException extends Exception {

    public static final String[] c = { "Unspecified error",
            "Required field was null",
            "Possible loss of events",
            "Events flow has been restarted",
            "Unexpected end of snapshot notification"
            };
  

    private int errorCode;


}
