/*
 * Edit-quotes screen opened to add quotes picked elsewhere. readIntent resolves each int id from
 * the intent through the user session into pendingQuotes, keeping the intent's order.
 * getWorkspaceItems appends one holder per pending quote after the base items. The screen counts
 * as changed when the base class reports changes or the first pending quote's workspace is
 * selected.
 */
package com.veldefen.ui.quotelist;

import android.content.Intent;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.ArrayList;
import java.util.List;

import unnamed.InstrumentHolder;
import unnamed.Quote2;

public final class AddNewQuoteListInstrumentActivity extends EditQuotesActivity {
    
    public List<Quote2> pendingQuotes;
    
    @Override
    public List<InstrumentHolder> getWorkspaceItems() {
        final List<InstrumentHolder> items = super.getWorkspaceItems();
        
        for (int i = 0; i < this.pendingQuotes.size(); i++) {
            final WorkspaceInstrument instrument = this.pendingQuotes.get(i).getBasicQuote();
            // Each holder carries the instrument name, its id as a string, and the instrument
            // itself.
            items.add(new InstrumentHolder(1, instrument.getName(), String.valueOf(instrument.getInstrumentId()), instrument));
        }
        return items;
    }

    @Override
    public boolean hasChanges(){
        // Only the first pending quote is consulted, so at least one id must have been passed in
        // the intent.
        return super.hasChanges() || this.isWorkspaceSelected(this.pendingQuotes.get(0));
    }
    
    @Override
    public boolean hasUnsavedChanges(){
        // Same rule as hasChanges, applied to the save prompt on exit.
        return super.hasUnsavedChanges() || this.isWorkspaceSelected(this.pendingQuotes.get(0));
    }

    @Override
    public void readIntent(final Intent intent) {
        super.readIntent(intent);

        final int[] ids = intent.getIntArrayExtra("com.netania.quotes.ids");
        this.pendingQuotes = new ArrayList<Quote2>();

        for (int i = 0; i < ids.length; i++) {
            // Whatever the session returns for an id is added as is, in the order of the ids.
            final Quote2 quote = this.getUserSession().removeHandle(ids[i]);
            this.pendingQuotes.add(quote);
        }
        this.isUserMarket = true;
    }
}
