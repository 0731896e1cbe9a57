/*
 * Cancels every status-bar notification the app has posted, through the system
 * NotificationManager, and does nothing when that service is unavailable.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Helpers for the app's status-bar notifications.
 */
public class NotificationHelper {
    public static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
