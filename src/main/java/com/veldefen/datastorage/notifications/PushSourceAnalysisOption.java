/*
 * A serializable pair of settings, an int type and a flag, filled by setters; type holds -1 and
 * the flag false until set.
 */
package com.veldefen.datastorage.notifications;

import java.io.Serializable;

/** An analysis option chosen in a user's push source filter. */
public class PushSourceAnalysisOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type = -1;
    private boolean checkTarget;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCheckTarget() {
        return checkTarget;
    }

    public void setCheckTarget(boolean checkTarget) {
        this.checkTarget = checkTarget;
    }
}
