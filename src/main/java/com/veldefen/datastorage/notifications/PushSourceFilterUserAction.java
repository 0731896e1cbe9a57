package com.veldefen.datastorage.notifications;

/** What the user did to a push source filter; sent with the filter (filter key 7). A new filter goes without its id. */
public enum PushSourceFilterUserAction {
    CREATE(1),
    UPDATE(2),
    DELETE(3);

    private final int type;

    PushSourceFilterUserAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
