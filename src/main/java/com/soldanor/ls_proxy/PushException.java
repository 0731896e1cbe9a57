/*
 * Checked exception that keeps another exception in a private field.
 */
package com.soldanor.ls_proxy;

public class PushException extends Exception {
    private Exception exc;
}
