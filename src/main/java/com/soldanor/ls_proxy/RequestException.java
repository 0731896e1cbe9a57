/*
 * Checked exception with a private integer error code and a public table of messages for rejected
 * subscription requests.
 */
package com.soldanor.ls_proxy;

public class RequestException extends Exception {

    /**
     * Entry 0 is the generic text; the others cover reentrancy and fields, listeners or schemas
     * that are not subscribed.
     */
    public static final String[] c = { "Unspecified error",
            "Reentrant request not allowed",
            "Subscription schema extension not allowed for the Item",
            "Field not currently subscribed",
            "Listener not currenty used",
            "Subscription schema not currently subscribed",
            "Item not currently subscribed to the supplied listener",
            "Required Field not currently subscribed"
            };
    
    private int errorCode;
}
