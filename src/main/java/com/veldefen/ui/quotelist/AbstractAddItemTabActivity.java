/*
 * Base for a tab-editing screen that adds one item, read from the launching intent, as a tab.
 * filterActiveTabs loads the workspace from the intent and puts a new tab for it first in the
 * active list. filterAvailableTabs drops that item's symbol from the available tabs.
 * hasUnsavedChanges then treats the item's presence among the active tags as a pending change. The
 * workspace field is only set inside filterActiveTabs, and the other two methods pass it to
 * getItemSymbol, so it must run before them.
 */
package com.veldefen.ui.quotelist;

import android.content.Intent;

import com.veldefen.core.data.model.Workspace;

import java.util.List;

import unnamed.TabTreeItem;
import unnamed.StringRes;

public abstract class AbstractAddItemTabActivity extends EditTabsActivity {

    /**
     * Assigned only in filterActiveTabs; null before that or when the intent carries no workspace.
     */
    public Workspace workspace;

    public abstract Workspace getWorkspaceFromIntent(final Intent intent);

    public abstract String getItemSymbol(final Workspace workspace);
    
    public String getWorkspaceName(final Workspace workspace) {
        return workspace.getTag();
    }

    public abstract int getItemType(final Workspace workspace);

    @Override
    public void enableDone(){
        // override this method and leave blank
    }

    @Override
    public final boolean hasUnsavedChanges() {
        boolean changesMade = super.hasUnsavedChanges();
        
        // Runs only when the base class sees no change: any active tag equal to the item's symbol
        // counts as one, so the freshly inserted item alone makes the screen dirty.
        if (!changesMade) {
            final String symbol = this.getItemSymbol(workspace);
            final List activeTabs = this.getActiveTagList();
            
            for (int i = 0; i < activeTabs.size() && !changesMade; i++) {
                final Object currentTab = activeTabs.get(i);
                
                if (symbol.equals(currentTab)) {
                    changesMade = true;
                }
            }
        }
        return changesMade;
    }

    @Override
    public final void discardChanges(final Runnable action) {
        // The given action is not run; discarding just closes the screen.
        finish();
    }

    @Override
    public final List filterAvailableTabs(final List allTabs) {
        final List availableTabs = super.filterAvailableTabs(allTabs);
        final String symbol = this.getItemSymbol(workspace);
        
        // Removes only the first tab whose id equals the symbol and stops at once, so removing
        // inside the index loop never skips an entry.
        for (int i = 0; i < availableTabs.size(); i++) {
            final TabTreeItem newTab = (TabTreeItem) availableTabs.get(i);

            if (newTab.getId().equals(symbol)) {
                availableTabs.remove(i);
                break;
            }
        }
        return availableTabs;
    }

    @Override
    public final List filterActiveTabs(final List activeTabs) {
        final List active = super.filterActiveTabs(activeTabs);
        
        workspace = this.getWorkspaceFromIntent(this.getIntent());
        if (workspace != null) {
            // The tab is built from the item's symbol and name, the workspace key and the
            // account's user id; its position is then set to the subclass's item type.
            final TabTreeItem instrument = new TabTreeItem(1, this.getItemSymbol(workspace), this.getWorkspaceName(workspace), 
                    workspace.getBasicWorkspace().getWorkspaceKey(), 0L, account.getUserId());
            
            instrument.setPosition(this.getItemType(workspace));
            // Index 0 puts the added item ahead of the tabs the base class returned.
            active.add(0, instrument);
        }

        return active;
    }

    @Override
    public final void reloadTabs() {
        actionBar.setTabs(this.buildInfoButtons());
        this.setUpActionBar(46, this.getString(StringRes.header_button_label));
    }
}
