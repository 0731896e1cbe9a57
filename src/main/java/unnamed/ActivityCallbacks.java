/*
 * Implements the activity-ready and component memory callbacks, all as no-ops except that low
 * memory is routed through the trim handler.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class ActivityCallbacks implements ActivityReadyListener, ComponentCallbacks2 {

    @Override
    public void onActivityReady(Activity activity) { }

    @Override
    public void onConfigurationChanged(Configuration configuration) { }

    @Override
    public void onLowMemory() {
        // Low memory is handled as the UI-hidden trim level, so both memory callbacks share one
        // handler.
        onTrimMemory(TRIM_MEMORY_UI_HIDDEN);
    }

    @Override
    public void onTrimMemory(int level) { }
}
