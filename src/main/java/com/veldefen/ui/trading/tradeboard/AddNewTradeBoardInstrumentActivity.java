/*
 * Adds a set of quotes, passed by id in the launching intent, to a trade-board workspace, on top
 * of the quote editor this class extends. readIntent resolves the target workspace and turns the
 * intent's ids into Quote2 handles kept in selectedQuotes. getWorkspaceItems then puts those
 * quotes in front of the parent's items. hasChanges and hasUnsavedChanges also report a change
 * whenever isWorkspaceSelected holds for the first selected quote. startSaveTask builds a
 * WorkspaceSaveTask from the workspace, which must be an AccountRecord. readIntent has to run
 * before the other overrides, because they all read selectedQuotes or workspace.
 */
package com.veldefen.ui.trading.tradeboard;

import android.content.Intent;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.quotelist.EditQuotesActivity;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseTradingSession;
import unnamed.InstrumentHolder;
import unnamed.WorkspaceCollection;
import unnamed.Quote2;
import unnamed.WorkspaceSaveTask;
import unnamed.AccountRecord;

public final class AddNewTradeBoardInstrumentActivity extends EditQuotesActivity {

    /**
     * Quote2 handles in the order of the intent's id array; the other overrides assume readIntent
     * has filled it with at least one entry.
     */
    public List selectedQuotes;


    @Override
    public List getWorkspaceItems() {
        List workspaceItems = super.getWorkspaceItems();
        for (int i = 0; i < this.selectedQuotes.size(); i++) {
            WorkspaceInstrument instrument = ((Quote2) this.selectedQuotes.get(i)).getBasicQuote();
            // Each insert goes to index 0, so the selection ends up reversed ahead of the parent's
            // items: selected quotes A, B give B, A, then the existing entries.
            workspaceItems.add(0, new InstrumentHolder(1, instrument.getName(), String.valueOf(instrument.getInstrumentId()), instrument));
        }
        return workspaceItems;
    }

    @Override
    public final AbstractAsyncTask startSaveTask(Integer num, Runnable runnable) {
        // The workspace must be a trade board (AccountRecord) here, or this cast throws.
        AccountRecord tradeBoardWorkspace = (AccountRecord) this.workspace;
        VeldeFenTradingAccount veldeFenTradingAccount = tradeBoardWorkspace.getAccount();
        String workspaceId = tradeBoardWorkspace.getWorkspaceId();
        WorkspaceCollection quoteList = tradeBoardWorkspace.getEntries();
        // The account's provider id is what the save task receives in its account-number position.
        String accountNumber = veldeFenTradingAccount.getProviderId();


        return new WorkspaceSaveTask(this,num.intValue(),
                workspaceId,
                veldeFenTradingAccount.getTradingUsername(),
                accountNumber,
                quoteList, runnable);
    }

    @Override
    public void readIntent(Intent intent) {
        // This override does not call the parent's readIntent; the workspace and selection are set
        // here alone.
        String quoteListCode = intent.getStringExtra("quoteListCode");
        BaseTradingSession sessionState = getUserSession();

        // Fall back to the default workspace for the "Trade" list
        this.workspace = sessionState.getAppConfig().findWorkspace(quoteListCode);
        if ((this.workspace == null) && ("Trade".equals(quoteListCode))) {
            this.workspace = sessionState.getTradingClientOf().getTradeConnection();
        }

        // The ids extra is required, because its length is read with no null check.
        int[] quoteFullKeys = intent.getIntArrayExtra("com.netania.quotes.ids");
        this.selectedQuotes = new ArrayList();
        for (int i = 0; i < quoteFullKeys.length; i++) {
            Quote2 quoteSnapshot = getUserSession().getHandle(quoteFullKeys[i]);
            this.selectedQuotes.add(quoteSnapshot);
        }
        super.isUserMarket = true;
    }

    @Override
    public boolean hasChanges() {
        // Reads index 0, so an empty selection throws here; only the first selected quote is
        // checked.
        return super.hasChanges() || isWorkspaceSelected((Quote2) this.selectedQuotes.get(0));
    }

    @Override
    public boolean hasUnsavedChanges() {
        return super.hasUnsavedChanges() || isWorkspaceSelected((Quote2) this.selectedQuotes.get(0));
    }
}
