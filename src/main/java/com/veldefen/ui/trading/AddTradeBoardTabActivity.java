/*
 * Adds a trade-board tab for a workspace that is handed over through the Intent.
 * getWorkspaceFromIntent fetches the quote and the pending workspace from the session by their
 * handles and keeps the trading provider id and username. getSavingItem then adds the quote to the
 * workspace, registers a tab and the workspace with the session, and defers to the superclass.
 * startSaveTask persists the workspace together with the same provider ids.
 */
package com.veldefen.ui.trading;

import android.content.Intent;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.tabs.GeneralTabItem;
import com.veldefen.ui.quotelist.AbstractAddItemTabActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.utils.AbstractAsyncTask;

import unnamed.BaseTradingSession;
import unnamed.QuoteListSaveTask;
import unnamed.Quote2;
import unnamed.AccountRecord;

public class AddTradeBoardTabActivity extends AbstractAddItemTabActivity {

    public Quote2 quote;
    public String tradingProviderId;
    public String tradingProviderUsername;

    @Override
    public Integer getSavingItem() {
        // The quote becomes a workspace entry only when all three values from the Intent are
        // present. In every other case the tab is still registered, just without the quote.
        if ( quote != null && tradingProviderId != null && tradingProviderUsername != null ) {
            workspace.addEntry(quote.getBasicQuote());
        }

        // The tab item is created with type 2 and takes its tag and title from the workspace.
        GeneralTabItem item = new GeneralTabItem(2, workspace.getTag(), workspace.getTitle());
        BaseTradingSession session = getAppInstance().getCurrentSession();
        session.getProviderRegistry().addTab(item);
        // The workspace is cast to AccountRecord here and in startSaveTask, so
        // getWorkspaceFromIntent must have supplied one.
        session.getAppConfig().addDrawing((AccountRecord) workspace);
        return super.getSavingItem();
    }

    @Override
    public Workspace getWorkspaceFromIntent(final Intent intent) {
        final int quoteId = intent.getIntExtra("quote.id", -1);
		final int workspaceId = intent.getIntExtra("workspace.id", -1);

        BaseTradingSession currentSession = getAppInstance().getCurrentSession();
        // The quote handle defaults to -1 when the extra is missing; removeHandle receives that
        // value as is.
        quote = currentSession.removeHandle(quoteId);
        tradingProviderId = intent.getStringExtra("tradingProviderId");
		tradingProviderUsername = intent.getStringExtra("tradingProviderUsername");

		// The workspace is fetched from the session's pending store by the handle passed in the
		// Intent.
		return (AccountRecord) currentSession.takePendingWorkspace(workspaceId);
    }

    @Override
    public String getItemSymbol(Workspace workspace) {
        return workspace.getTitle();
    }

    @Override
    public int getItemType(Workspace workspace) {
        // Every workspace gets the same trade-board tab icon, whatever its contents.
        return EditableTabActivity.getFlagDrawableId("ic_tab_my_tradeboard_light");
    }

    @Override
    public final AbstractAsyncTask startSaveTask(Integer result, Runnable callback) {
        return new QuoteListSaveTask(this, result, callback, (AccountRecord) workspace, tradingProviderId, tradingProviderUsername);
    }


}
