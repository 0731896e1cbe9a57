/*
 * Holds a provider's values in a mutable bean whose fields are filled through setters and stay
 * null until set.
 */
package com.veldefen.trade.commons.lp;

/**
 * A liquidity provider as the trading back-end describes it: id, names and its small icon.
 */
public class LiquidityProviderInfo {
    private String id;
    private String name;
    private String shortName;
    /**
     * The same byte array is stored and returned without copying, so changes to it show through
     * both ways.
     */
    private byte[] smallIconBytes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public byte[] getSmallIconBytes() {
        return smallIconBytes;
    }

    public void setSmallIconBytes(byte[] smallIconBytes) {
        this.smallIconBytes = smallIconBytes;
    }
}
