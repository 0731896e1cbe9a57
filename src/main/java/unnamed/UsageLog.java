package unnamed;

import android.util.Log;

/**
 * The usage trail of the trading detail screens: the order or position the user opened and the
 * screen events (by code) that happened, written to the app log as breadcrumbs.
 */
public final class UsageLog {

    public static final String TAG = "UsageLog";

    private UsageLog() {
    }

    /** The user opened the order or position with this id. */
    public static void recordItem(String itemId) {
        Log.i(TAG, "item " + itemId);
    }

    /** A screen event with this code happened. */
    public static void recordEvent(int eventCode) {
        Log.i(TAG, "event " + eventCode);
    }
}
