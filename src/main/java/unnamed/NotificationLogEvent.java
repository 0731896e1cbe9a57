/*
 * Wraps a client notification message as a log event tied to an intent id, with a localized
 * description built from the notification's type.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.ui.AbstractBaseApplication;

public class NotificationLogEvent extends LogEvent {

    public ClientNotificationMessage notification;

    public NotificationLogEvent(String intentId, ClientNotificationMessage notification) {
        super(intentId);
        this.notification = notification;

        // The notification must be non-null here, since its type is read to fill the format
        // argument of the log message resource.
        description = AbstractBaseApplication.resources.getString(R.string.notification_log_message, notification.getNotificationType().toString());
    }

    public ClientNotificationMessage getNotification() {
        return notification;
    }
}
