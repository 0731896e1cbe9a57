package com.veldefen.datastorage.notifications;

import java.io.Serializable;

/** A market chosen in a user's push source filter, with its MICs. */
public class PushSourceFilterMarket implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String[] mics;

    public PushSourceFilterMarket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getMics() {
        return mics;
    }

    public void setMics(String[] mics) {
        this.mics = mics;
    }
}
