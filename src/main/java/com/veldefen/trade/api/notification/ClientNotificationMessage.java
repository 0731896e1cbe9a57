package com.veldefen.trade.api.notification;

/**
 * A notification from the trading back-end to the app: its type and a message (may be null).
 */
public class ClientNotificationMessage {
    private final NotificationType notificationType;
    private final String message;

    public ClientNotificationMessage(NotificationType notificationType, String message) {
        this.notificationType = notificationType;
        this.message = message;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return notificationType + ": " + message;
    }
}
