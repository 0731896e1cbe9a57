/*
 * Background task that saves a workspace's quote collection for the current session, then saves
 * the workspace list. Failures are reported with a toast. The other constructors lead into the
 * main one, which stores the title as workspaceId and the account's trading username and provider
 * id as username and accountNumber.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;

public class WorkspaceSaveTask extends ProgressAsyncTask {
    public final WorkspaceCollection quotes;
    public final String workspaceId;
    public final String username;
    public final String accountNumber;

    public WorkspaceSaveTask(Activity activity, int i, String str, String str2, String str3, WorkspaceCollection workspaceCollection, Runnable runnable) {
        super(activity, i, runnable);
        this.workspaceId = str;
        this.username = str2;
        this.accountNumber = str3;
        this.quotes = workspaceCollection;
    }

    @Override // unnamed.ProgressAsyncTask
    public final void onError() {
        // The error string is formatted with an empty argument.
        Toast.makeText(this.activity, this.activity.getString(StringRes.workspace_save_error, ""), Toast.LENGTH_SHORT).show();
    }

    /**
     * A workspace with no trading account: username and accountNumber stay null.
     */
    public WorkspaceSaveTask(Activity activity, int i, Workspace workspace, Runnable runnable) {
        this(activity, i, workspace, (VeldeFenTradingAccount) null, runnable);
    }

    public WorkspaceSaveTask(Activity activity, int i, Workspace workspace, VeldeFenTradingAccount veldeFenTradingAccount, Runnable runnable) {
        // A null account gives a null username and accountNumber.
        this(activity, i, workspace.getTitle(), veldeFenTradingAccount != null ? veldeFenTradingAccount.getTradingUsername() : null, veldeFenTradingAccount != null ? veldeFenTradingAccount.getProviderId() : null, workspace.getEntries(), runnable);
    }

    @Override // unnamed.ProgressAsyncTask
    public final Void runInBackground(Startable startable) throws IOException {
        AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication) this.activity.getApplication();
        try {
            BaseTradingSession currentSession = abstractBaseApplication.getCurrentSession();
            AccountGroup accountGroup = new AccountGroup(this.activity, currentSession.getSettings());
            // The per-account setting decides whether the username is included: saveQuotesWithUser
            // passes it, saveQuotes does not.
            if (new AccountPreferences(this.activity, currentSession.getSettings()).isPersistTradeboardInstrumentsPerAccount()) {
                accountGroup.saveQuotesWithUser(this.quotes, this.workspaceId, this.username, this.accountNumber);
            } else {
                accountGroup.saveQuotes(this.quotes, this.workspaceId, this.accountNumber);
            }
            new UserWorkspaceStore(this.activity, currentSession.getSettings()).saveWorkspaces(currentSession.getAppConfig(), false, abstractBaseApplication.getSubscriptionManager());
        } finally {
            // fire is called with requestCode even when a save throws; publishResult(null) is
            // reached only when both saves succeed.
            abstractBaseApplication.getConfigStore().fire(this.requestCode);
        }
        publishResult(null);
        return null;
    }

    @Override // unnamed.ProgressAsyncTask
    public final String getLogTag() {
        // Returns message text rather than a short tag.
        return "Exception while saving the workspace quotes.";
    }
}
