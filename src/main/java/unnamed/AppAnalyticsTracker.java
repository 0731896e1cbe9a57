package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own analytics tracker: it writes the user properties and events that it is given to
 * the log, tagged "AppAnalytics".
 */
public class AppAnalyticsTracker implements AnalyticsTracker {
    private static final String TAG = "AppAnalytics";

    @Override
    public void put(String key, String value) {
        Log.d(TAG, "property " + key + "=" + value);
    }

    @Override
    public ServiceLifecycle get(String key) {
        return null;
    }

    @Override
    public void remove(String key) {
        Log.d(TAG, "user " + key);
    }

    @Override
    public void register(Object obj) {
        Log.d(TAG, "started");
    }

    @Override
    public void putAll(Map map) {
        Log.d(TAG, "properties " + map);
    }

    @Override
    public void putAttributes(String key, HashMap attrs) {
        Log.d(TAG, "event " + key + " " + attrs);
    }
}
