/*
 * runInBackground writes the workspace's own file with the current session's settings and demo
 * flag, then the full workspace list with the app config and subscription manager. The config
 * store is fired with the request code whether or not the writes succeed. Only a save that
 * completes publishes its null result; a thrown IOException skips publishResult and propagates
 * instead.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;

/**
 * Saves a workspace of no trading account: its quotes file and then the workspace list, off the
 * UI thread, while a progress indicator is shown (WorkspaceSaveTask does this for trade boards).
 */
public class SimpleWorkspaceSaveTask extends ProgressAsyncTask {
    public final Workspace workspace;

    public SimpleWorkspaceSaveTask(Activity activity, int requestCode, Workspace workspace, Runnable onDone) {
        super(activity, requestCode, onDone);
        this.workspace = workspace;
    }

    @Override
    public final void onError() {
        Toast.makeText(this.activity, this.activity.getString(StringRes.workspace_save_error, ""), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final Void runInBackground(Startable startable) throws IOException {
        AbstractBaseApplication application = (AbstractBaseApplication) this.activity.getApplication();
        try {
            BaseTradingSession currentSession = application.getCurrentSession();
            UserWorkspaceStore store = new UserWorkspaceStore(this.activity, currentSession.getSettings());
            store.saveWorkspaceFile(this.workspace, currentSession.getSettings().isDemoMode());
            store.saveWorkspaces(currentSession.getAppConfig(), false, application.getSubscriptionManager());
        } finally {
            // This runs even when a save throws, so the config store hears of this request code on
            // failure as well as on success.
            application.getConfigStore().fire(this.requestCode);
        }
        publishResult(null);
        // The Void result carries nothing; the outcome goes out through publishResult above.
        return null;
    }

    @Override
    public final String getLogTag() {
        return "Exception while saving the workspace quotes.";
    }
}
