package unnamed;

import android.app.Activity;

public interface ActivityCallback2 {

    /**
     * Receives the Activity once it is ready.
     */
    void onActivityReady(Activity activity);
}
