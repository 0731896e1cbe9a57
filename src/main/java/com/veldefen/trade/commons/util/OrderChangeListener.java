/*
 * Callback whose single method takes no arguments, so listeners must look up order state
 * themselves.
 */
package com.veldefen.trade.commons.util;

public interface OrderChangeListener {
    void orderStateChanged();
}
