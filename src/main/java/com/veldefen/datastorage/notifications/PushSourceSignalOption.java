package com.veldefen.datastorage.notifications;

import java.io.Serializable;

/** A signal trend chosen in a user's push source filter. */
public class PushSourceSignalOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private int trend = -1;

    public int getTrend() {
        return trend;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }
}
