/*
 * An ActivityReadyListener whose onActivityReady callback does nothing with the activity it
 * receives.
 */
package unnamed;

import android.app.Activity;

public final class ActivityCallback implements ActivityReadyListener {
    @Override
    public void onActivityReady(final Activity activity) { }
}
