/*
 * Checked exception with a private integer error code and a public table of messages about item
 * names, modes and per-mode settings.
 */
package com.soldanor.ls_proxy;

public class ItemException extends Exception {

    /**
     * Nine messages; entry 0 is the generic text and the rest cover null names or modes and
     * settings not valid for an item mode.
     */
    public static final String[] c = { "Unspecified error",
            "Wrong mode",
            "Buffer size setting unexpected for this Item mode",
            "Maximum frequency setting unexpected for this Item mode",
            "Maximum Snapshot length setting unexpected for this Item mode",
            "Item name cannot be null",
            "Item mode cannot be null",
            "Recovery delay setting unexpected for this Item mode",
            "Unfiltered dispatching setting unexpected for this Item mode"
            };

    
    private int errorCode;

}
