/*
 * Turns a workspace and an optional quote, handed over through intent handles, into a new tab and
 * saves it. getWorkspaceFromIntent takes both objects out of the current session and keeps the
 * quote in userQuote. getSavingItem then adds that quote to the workspace and registers a tab for
 * the workspace with the session's tab registry. An enabled workspace also gets an archived
 * portfolio, while any other workspace is stored as a study. startSaveTask hands the workspace to
 * a QuoteListTabSaveTask.
 */
package com.veldefen.ui.quotelist;

import android.content.Intent;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.tabs.GeneralTabItem;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.TabItem;
import com.veldefen.utils.AbstractAsyncTask;

import unnamed.BaseTradingSession;
import unnamed.Portfolio;
import unnamed.PortfolioManager;
import unnamed.Quote2;
import unnamed.QuoteListItem;
import unnamed.QuoteListTabSaveTask;
import unnamed.ResourceIds2;

public class AddQuoteListTabActivity extends AbstractAddItemTabActivity {

    /**
     * Set by getWorkspaceFromIntent; when non-null, getSavingItem adds its basic quote to the
     * workspace before the tab is built.
     */
    public Quote2 userQuote;

    @Override
    public String getItemSymbol(Workspace item) {
        return item.getTitle();
    }

    @Override
    public Integer getSavingItem() {
        if (userQuote != null) {
            workspace.addEntry(userQuote.getBasicQuote());
        }

        String symbol = workspace.getTag();
        String searchKey = workspace.getBasicWorkspace().getCode();
        String displayName = workspace.getTitle();
        boolean userWorkspace = workspace.isEnabled();
        TabItem userTab;
        // An enabled workspace becomes a general tab of type 11 labelled "Portfolios"; any other
        // workspace becomes a TabItem that opens QuoteListActivity.
        if (userWorkspace) {
            userTab = new GeneralTabItem(11, symbol, displayName, "Portfolios");
        } else {
            userTab = new TabItem(symbol, searchKey, displayName, ResourceIds2.drawableC0, QuoteListActivity.class, true);
        }
        BaseTradingSession session = getAppInstance().getCurrentSession();
        session.getProviderRegistry().addTab(userTab);
        // The enabled branch also needs a Portfolio named after the workspace's display name, in
        // the default currency and marked archived, and listeners are told through notifyChanged.
        // The other branch casts to QuoteListItem, so it requires that subtype.
        if (userWorkspace) {
            PortfolioManager tradeEvents = session.getTradeEvents();
            Portfolio execs = new Portfolio(workspace.getBasicWorkspace().getDisplayName(), Portfolio.defaultCurrency);
            execs.setOriginalName(workspace.getTitle());
            execs.setArchived(true);
            tradeEvents.addItem(execs);
            tradeEvents.notifyChanged();
        } else {
            session.getAppConfig().addStudy((QuoteListItem) workspace);
        }
        return super.getSavingItem();
    }

    @Override
    public Workspace getWorkspaceFromIntent(Intent intent) {
        // Each extra defaults to -1 when absent.
        int quoteHandle = intent.getIntExtra("quote.id", -1);
        int handle = intent.getIntExtra("workspace.id", -1);
        BaseTradingSession session = getAppInstance().getCurrentSession();
        userQuote = session.removeHandle(quoteHandle);
        // The cast throws ClassCastException if the pending workspace is not a QuoteListItem.
        return (QuoteListItem) session.takePendingWorkspace(handle);
    }

    @Override
    public int getItemType(Workspace item) {
        // Enabled workspaces show the "My List" icon; every other workspace gets 0.
        if (item.isEnabled()) {
            return EditableTabActivity.getTabIconDrawableId("My List");
        }
        return 0;
    }

    @Override
    public final AbstractAsyncTask startSaveTask(Integer successAction, Runnable cancelAction) {
        return new QuoteListTabSaveTask(this, successAction, cancelAction, (QuoteListItem) workspace);
    }
}
