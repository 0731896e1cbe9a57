/*
 * Implements AnalyticsTracker over Firebase Crashlytics, with only register and remove doing work.
 * register fetches the Crashlytics instance, and remove passes its argument to setUserId, so
 * register must run first. The other methods do nothing or return null.
 */
package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class CrashlyticsAnalyticsTracker implements AnalyticsTracker {

    public FirebaseCrashlytics crashlytics;

    @Override
    public void put(String key, String value) {

    }

    @Override
    public void putAll(Map values) {

    }

    @Override
    public void remove(String userId) {
        crashlytics.setUserId(userId);
    }

    @Override
    public void register(Object componentId) {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void putAttributes(String objectName, HashMap attributes) {

    }

    @Override
    public ServiceLifecycle get(String key) {
        return null;
    }
}
