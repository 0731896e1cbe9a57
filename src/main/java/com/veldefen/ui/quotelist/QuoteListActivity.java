package com.veldefen.ui.quotelist;

import android.app.Activity;
import android.content.Intent;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.stocks.R;
import com.veldefen.ui.ExpandState;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import unnamed.BaseTradingSession;
import unnamed.ChartFragment;
import unnamed.MultiChartFragment;
import unnamed.Quote2;
import unnamed.QuoteListItem;
import unnamed.ResultListener;
import unnamed.ChartOpenRequest;
import unnamed.WorkspaceListFragment;
import unnamed.OrderTicketFragment;

/**
 * The quote-list screen: the list of one quote list, with a chart beside it or a full quote and
 * summary pair, as the layout gives (see AbstractQuoteListActivity). The list is named by the
 * "quoteListCode" extra, or, inside the tab bar, by the key of the current tab. Opened with
 * "ask.add.quotelist.as.tab" (an announcement's list), it offers to add the list as a tab once the
 * list is populated.
 */
public class QuoteListActivity extends AbstractQuoteListActivity<WorkspaceQuoteListFragment, WorkspaceListFragment> {

    public boolean askAddAsTab;

    @Override
    public void readIntent(Intent intent) {
        this.askAddAsTab = intent.getBooleanExtra("ask.add.quotelist.as.tab", false);
        String quoteListCode = intent.getStringExtra("quoteListCode");
        final Activity parent = this.getParent();

        // Tabs are started without extras; their tag is the workspace code.
        if (quoteListCode == null && parent instanceof EditableTabActivity) {
            quoteListCode = ((EditableTabActivity) parent).getTabHost().getCurrentTabTag();
        }
        this.workspace = getUserSession().getAppConfig().findWorkspace(quoteListCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.quote_list_activity;
    }

    @Override
    public QuoteListFragment createListFragment(int mode, ExpandState expandState) {
        return new WorkspaceQuoteListFragment(this.workspace, mode, expandState);
    }

    @Override
    public WorkspaceListFragment createFullQuoteFragment(ExpandState state) {
        return new WorkspaceListFragment(this.selectedItem, this.workspace, state);
    }

    @Override
    public MultiChartFragment createSummaryFragment() {
        return new QuoteListMultiChartFragment();
    }

    /**
     * The multichart beside a quote list: a plain chart in each cell (WorkspaceViewFactory's cells chart the active
     * trading account's positions, which a quote list without a trading account has not).
     */
    public static class QuoteListMultiChartFragment extends MultiChartFragment {
        @Override
        public OrderTicketFragment createChartFragment(Workspace workspace) {
            return new OrderTicketFragment(workspace);
        }
    }

    @Override
    public ChartFragment createDetailFragment(final Quote2 fullQuote, final Workspace workspace) {
        return new ChartFragment(fullQuote, workspace);
    }

    @Override
    public void onItemSelected(Quote2 item, int rowIndex, QuoteListFragment fragment) {
        // The registered panes follow the selection; the chart loads it.
        this.selectedItem = item;

        if (this.instruments != null) {
            for (ResultListener listener : this.instruments) {
                listener.onResult(item);
            }
        }
        if (this.detailFragment != null && item != null) {
            this.detailFragment.loadWhenReady(item);
        }
        // The full quote beside the list (the large-screen form) shows the selected quote's pages.
        if (this.fullQuoteFragment != null && item != null) {
            ((WorkspaceListFragment) this.fullQuoteFragment).updateQuote(item, 0);
        }
        // The summary beside the list (the multichart) charts the selected quote once its charts are built.
        if (this.summaryFragment != null && item != null) {
            this.summaryFragment.restoreSeriesWhenReady(item);
        }
        // A tapped row with no pane beside the list to follow it opens the quote's own screen, as
        // the list fragment does when no screen takes its selections.
        if (fragment != null && item != null && this.fullQuoteFragment == null && this.detailFragment == null) {
            getAppInstance().openQuote(this.workspace, item, this, false);
        }
    }

    @Override
    public void onInstrumentSelected(ChartOpenRequest entry) {
        // A chart's details open in the quote-list chart screen.
        getAppInstance().openQuoteListChart(this, entry, null, false);
    }

    @Override
    public void refreshUi() {
        // The menu shows the list/chart toggle for the current detailMode.
        this.invalidateOptionsMenu();
    }

    @Override
    public void refreshData() {
        if (this.listFragment != null && this.listFragment.getView() != null) {
            this.listFragment.refreshContent();
            // Asks for the shown rows' quotes once the list is laid out (a list whose rows were loaded before its first
            // resume gets no other request), as the adapter asks again for a list not yet ready to read.
            this.listFragment.getListView().getQuotesAdapter().postRefreshDelayed(500);
        }
    }

    /**
     * Called by WorkspaceQuoteListFragment each time its list is loaded. A list opened with
     * "ask.add.quotelist.as.tab" is offered once as a new tab (AddQuoteListTabActivity asks).
     */
    public void onQuoteListPopulated() {
        // AddQuoteListTabActivity takes a quote list (QuoteListItem), not a trade board.
        if (!this.askAddAsTab || !(this.workspace instanceof QuoteListItem)) {
            return;
        }
        this.askAddAsTab = false;

        final BaseTradingSession session = getAppInstance().getCurrentSession();
        final Intent intent = new Intent(this, AddQuoteListTabActivity.class);
        intent.putExtra("workspace.id", session.setPendingWorkspace(this.workspace));
        this.startActivity(intent);
    }
}
