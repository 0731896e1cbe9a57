package unnamed;

import android.app.Activity;

/**
 * Callback whose onActivityReady does nothing with the activity it gets.
 */
public final class ActivityCallback implements ActivityCallback2 {
    @Override
    public void onActivityReady(final Activity activity) { }
}
