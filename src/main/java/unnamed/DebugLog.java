package unnamed;

import android.util.Log;

/**
 * Debug log with a tag (WebViewDialog logs its loaded URLs and callbacks with no listener).
 */
public abstract class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
