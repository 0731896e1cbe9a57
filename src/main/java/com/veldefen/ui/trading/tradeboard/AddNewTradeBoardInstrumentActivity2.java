/*
 * Adds quotes passed by id in the launching intent to a trade-board workspace, on top of the
 * trade-board instrument editor this class extends. readIntent first lets the parent read the
 * intent. It then turns the intent's ids into Quote2 handles in selectedQuotes and resolves the
 * workspace by list code. getWorkspaceItems puts the selected quotes in front of the parent's
 * items. hasChanges and hasUnsavedChanges also report a change whenever isWorkspaceSelected holds
 * for the first selected quote. startSaveTask saves through a WorkspaceSaveTask built from the
 * workspace, which must be an AccountRecord. Every other override depends on readIntent having
 * filled selectedQuotes and workspace.
 */
package com.veldefen.ui.trading.tradeboard;

import android.content.Intent;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.trading.TradeBoardEditInstrumentsActivity;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseTradingSession;
import unnamed.InstrumentHolder;
import unnamed.WorkspaceCollection;
import unnamed.Quote2;
import unnamed.WorkspaceSaveTask;
import unnamed.AccountRecord;

public final class AddNewTradeBoardInstrumentActivity2 extends TradeBoardEditInstrumentsActivity {

    /**
     * Quote2 handles in the order of the intent's id array; it must hold at least one entry before
     * hasChanges or hasUnsavedChanges runs.
     */
    public List selectedQuotes;

    @Override
    public List getWorkspaceItems() {
        List workspaceItems = super.getWorkspaceItems();
        for (int i = 0; i < this.selectedQuotes.size(); i++) {
            WorkspaceInstrument instrument = ((Quote2) this.selectedQuotes.get(i)).getBasicQuote();
            // Inserting at index 0 reverses the selection ahead of the parent's items: selected A,
            // B give B, A, then the existing entries.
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
        String accountNumber = veldeFenTradingAccount.getProviderId();

        return new WorkspaceSaveTask(this,num.intValue(),
                workspaceId,
                veldeFenTradingAccount.getTradingUsername(),
                accountNumber,
                quoteList, runnable);
    }

    @Override
    public void readIntent(Intent intent) {
        // The parent reads the intent first, so the workspace assigned below replaces any
        // workspace the parent set.
        super.readIntent(intent);
        // The ids extra is required, because its length is read with no null check.
        int[] quoteFullKeys = intent.getIntArrayExtra("com.netania.quotes.ids");
        this.selectedQuotes = new ArrayList();
        for (int i = 0; i < quoteFullKeys.length; i++) {
            Quote2 quoteSnapshot = getUserSession().getHandle(quoteFullKeys[i]);
            this.selectedQuotes.add(quoteSnapshot);
        }

        String quoteListCode = intent.getStringExtra("quoteListCode");
        BaseTradingSession sessionState = getUserSession();
        // Fall back to the default workspace for the "Trade" list
        this.workspace = sessionState.getAppConfig().findWorkspace(quoteListCode);
        if ((this.workspace == null) && ("Trade".equals(quoteListCode))) {
            this.workspace = sessionState.getTradingClientOf().getTradeConnection();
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
