/*
 * Saves a quote list tab: it runs the base tab save and then stores the current session's
 * workspaces. If tab settings, tab name and list id are all present, it also saves the account's
 * quotes. The account preference for persisting tradeboard instruments per account decides whether
 * the list id is part of that save.
 */
package unnamed;

import android.app.Activity;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;

public class QuoteListSaveTask extends TabsSaveTask {

    public final String tabId;
    public final WorkspaceCollection tabSettings;
    public final String tabName;
    public final String listId;

    public QuoteListSaveTask(Activity activity, int type, Runnable onFinished, AccountRecord account, String tabName, String listId) {
        super(activity, type, onFinished);
        // The account title serves as the tab id and its entries as the tab settings; null entries
        // skip the quote save.
        this.tabId = account.getTitle();
        this.tabSettings = account.getEntries();
        this.tabName = tabName;
        this.listId = listId;
    }


    @Override
    public String getLogTag() {
        return "Exception while saving the quote list tab.";
    }

    @Override
    public void saveTabs(Startable connection, AbstractBaseApplication application) throws IOException {
        super.saveTabs(connection, application);
        BaseTradingSession session = application.getCurrentSession();
        UserAccount storage = session.getSettings();
        new UserWorkspaceStore(activity, storage)
                .saveWorkspaces(session.getAppConfig(), false, application.getSubscriptionManager());
        if (tabSettings != null && tabName != null && listId != null) {
            storage = session.getSettings();
            final AccountGroup holder = new AccountGroup(activity, storage);
            final AccountPreferences prefs = new AccountPreferences(activity, storage);
            // With per-account persistence the quotes are saved with the list id as well;
            // otherwise only the tab id and name are passed.
            if (prefs.isPersistTradeboardInstrumentsPerAccount()) {
                holder.saveQuotesWithUser(tabSettings, tabId, listId, tabName);
            } else {
                holder.saveQuotes(tabSettings, tabId, tabName);
            }
        }
    }
}
