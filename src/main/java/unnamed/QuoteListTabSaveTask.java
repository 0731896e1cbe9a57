/*
 * Background save for a quote list tab. After the parent's saveTabs, it writes the session's
 * workspace configuration together with the subscription manager's data. It then writes the quote
 * tab's own workspace file only when the tab has entries, passing whether the session is in demo
 * mode.
 */
package unnamed;

import android.app.Activity;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;

public class QuoteListTabSaveTask extends TabsSaveTask {

    public final QuoteListItem quoteTab;

    public QuoteListTabSaveTask( final Activity activity, final int taskId, final Runnable onSuccess, final QuoteListItem quoteTab ) {
        super( activity, taskId, onSuccess );
        this.quoteTab = quoteTab;
    }

    @Override
    public String getLogTag() {
        return "Exception while saving the quote list tab.";
    }

    @Override
    public void saveTabs( final Startable observer, final AbstractBaseApplication app ) throws IOException {

        // The parent's save runs first, so an IOException there skips both workspace writes.
        super.saveTabs( observer, app );

        final BaseTradingSession session = app.getCurrentSession();

        final UserAccount settings = session.getSettings();
        final UserWorkspaceStore configStore = new UserWorkspaceStore( this.activity, settings );
        final WorkspaceModel appConfig = session.getAppConfig();
        final ShortMapping enabled = app.getSubscriptionManager();

        configStore.saveWorkspaces( appConfig, false, enabled );

        if( this.quoteTab.getEntries() != null ) {
            configStore.saveWorkspaceFile( this.quoteTab, session.getSettings().isDemoMode() );
        }
    }
}
