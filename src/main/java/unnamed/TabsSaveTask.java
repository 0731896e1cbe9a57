/*
 * Background task that saves the current session's tabs through its TabManager. runInBackground
 * fires the request code on the application's config store even when saving throws. It publishes a
 * null result only after a successful save.
 */
package unnamed;

import android.app.Activity;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;

/**
 * Saves the tabs
 */
public class TabsSaveTask extends ProgressAsyncTask {

    public TabsSaveTask(Activity activity, int requestCode, Runnable onComplete) {
        super(activity, requestCode, onComplete);
    }

    @Override
    public String getLogTag() {
        return "Exception while saving the tabs.";
    }

    @Override
    public final Void runInBackground(final Startable cmd) throws IOException {
        AbstractBaseApplication app = getBaseApplication();
        try {
            saveTabs(cmd, app);

        } finally {
            // In finally, so listeners waiting on requestCode are notified on failure too, while
            // the IOException still propagates and skips publishResult.
            AppEventBus configStore = app.getConfigStore();
            configStore.fire(requestCode);
        }
        publishResult(null);
        return null;
    }

    public void saveTabs(final Startable cmd, AbstractBaseApplication app) throws IOException {
        TabManager providerRegistry=app.getCurrentSession().getProviderRegistry();
        providerRegistry.saveTabsToPrefs(cmd, activity);
    }
}
