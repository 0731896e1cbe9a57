/*
 * Callback interface whose single method receives an Activity instance.
 */
package unnamed;

import android.app.Activity;

public interface ActivityReadyListener {

    void onActivityReady(Activity activity);
}
