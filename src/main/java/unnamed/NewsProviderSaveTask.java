/*
 * Background task that saves the current session's workspaces and then the given news providers
 * through a UserWorkspaceStore. The config store is notified with the request code whether or not
 * saving succeeds. The result is published only after both saves finish, and a failure shows a
 * short toast.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.util.Map;

public class NewsProviderSaveTask extends ProgressAsyncTask {
    public final Map providers;

    public NewsProviderSaveTask(Activity activity, int i, Map map, Runnable runnable) {
        super(activity, i, runnable);
        this.providers = map;
    }

    @Override
    public final String getLogTag() {
        return "Exception while saving the news providers.";
    }

    @Override
    public final void onError() {
        Toast.makeText(this.activity, this.activity.getString(R.string.failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Void runInBackground(Startable startable) throws IOException {
        // The activity's application must be an AbstractBaseApplication, or this cast throws.
        AbstractBaseApplication application = (AbstractBaseApplication) this.activity.getApplication();
        try {
            BaseTradingSession currentSession = application.getCurrentSession();
            UserWorkspaceStore userWorkspaceStore = new UserWorkspaceStore(this.activity, currentSession.getSettings());
            // Workspaces are written before providers, with the demo flag off.
            userWorkspaceStore.saveWorkspaces(currentSession.getAppConfig(), false, application.getSubscriptionManager());
            userWorkspaceStore.saveNewsProviders(this.providers);
        } finally {
            // This fires even when a save throws. publishResult below is skipped in that case,
            // because the IOException propagates.
            application.getConfigStore().fire(this.requestCode);
        }
        publishResult(null);
        return null;
    }
}
