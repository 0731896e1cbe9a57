package com.veldefen.datastorage.notifications;

/**
 * The keys of a push message's extras: each extra is keyed by the decimal ordinal of one of these constants, and the
 * message type extra holds the decimal ordinal of a {@link MessageTypes} constant. Reordering changes the keys.
 */
public enum AdditionalInfos {
    MESSAGE_TYPE,
    ALERT_ID,
    TRADEALERT_ID,
    STORY_ID,
    DATA_SETTINGS,
    DEVICE_ID,
    DEVICE_TOKEN;

    /** The kinds of push message. */
    public enum MessageTypes {
        PING,
        NEWS,
        PRICE_ALERT,
        TREND_ALERT,
        TRADE_ALERT,
        COMPLEX_ALERT
    }
}
