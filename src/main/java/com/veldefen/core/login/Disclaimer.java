/*
 * Serializable holder for disclaimer text, a type string and an id, all fixed at construction,
 * plus a mutable last-update number.
 */
package com.veldefen.core.login;

import java.io.Serializable;

public class Disclaimer implements Serializable {
    /**
     * Fixed, so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 7236665858660921120L;
    private final String disclaimer;
    private final String newType;
    private final int id;
    private final int type;
    /**
     * Holds -1 until setLastDisclaimerUpdate is called.
     */
    private int lastDisclaimerUpdate = -1;

    public Disclaimer(final String disclaimer, final String newType, final int id) {
        this.disclaimer = disclaimer;
        this.newType = newType;
        this.id = id;
        this.type = -1;
    }

    public String getDisclaimerText() {
        return this.disclaimer;
    }

    public int getId() {
        return this.id;
    }

    public int getLastDisclaimerUpdate() {
        return lastDisclaimerUpdate;
    }

    public String getNewType() {
        return this.newType;
    }

    public void setLastDisclaimerUpdate(final int lastDisclaimerUpdate) {
        this.lastDisclaimerUpdate = lastDisclaimerUpdate;
    }

}
