package com.veldefen.ui.trading;

import android.content.Intent;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.stocks.R;
import com.veldefen.trade.apibridge.VeldeFenTradingBridge;
import com.veldefen.ui.ExpandState;
import com.veldefen.ui.quotelist.AbstractQuoteListActivity;
import com.veldefen.ui.quotelist.QuoteListFragment;

import unnamed.AccountRecord;
import unnamed.ChartFragment;
import unnamed.FeedMenuFactory;
import unnamed.MultiChartFragment;
import unnamed.Quote2;
import unnamed.ResultListener;
import unnamed.TradeboardFragment;
import unnamed.TradingAccountSource;
import unnamed.AccountTradingSession;
import unnamed.ChartOpenRequest;
import unnamed.WorkspaceViewFactory;

/**
 * The trading tab's quote list: the trade board of the trading account (the "Trade" board unless
 * "quoteListCode" names another), with the trading chart beside it. TradeboardQuoteListActivity
 * shows one named trade board.
 */
public class TradingQuoteListActivity extends AbstractQuoteListActivity<TradeboardFragment, FeedMenuFactory>
        implements TradingAccountSource {

    /**
     * The broker's account-conversion page, always over https.
     */
    public static String getHttpsConversionUrl(VeldeFenTradingBridge bridge) {
        String url = bridge.getAccountConversionUrl();
        if (url != null && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        return url;
    }

    @Override
    public void readIntent(Intent intent) {
        String quoteListCode = intent.getStringExtra("quoteListCode");
        if (quoteListCode == null) {
            quoteListCode = "Trade";
        }
        this.workspace = getUserSession().getAppConfig().findWorkspace(quoteListCode);
        // The "Trade" list is the app's own board of the account's instruments, as the add-instrument screens take it.
        if (this.workspace == null && "Trade".equals(quoteListCode)) {
            this.workspace = getUserSession().getTradingClientOf().getTradeConnection();
        }
        // The trading tab shows its board as a trade board: each row with its instrument's sell and buy rates.
        if (this.workspace != null) {
            this.workspace.setDisplayMode(Workspace.DisplayMode.Trade);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.quote_list_activity;
    }

    @Override
    public QuoteListFragment createListFragment(int mode, ExpandState expandState) {
        return new TradeboardFragment(mode, expandState);
    }

    @Override
    public FeedMenuFactory createFullQuoteFragment(ExpandState state) {
        return new FeedMenuFactory(this.selectedItem, this.workspace, state);
    }

    @Override
    public MultiChartFragment createSummaryFragment() {
        return new WorkspaceViewFactory();
    }

    @Override
    public ChartFragment createDetailFragment(final Quote2 fullQuote, final Workspace workspace) {
        return new ChartFragment(fullQuote, workspace);
    }

    @Override
    public void onItemSelected(Quote2 item, int rowIndex, QuoteListFragment fragment) {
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
            ((FeedMenuFactory) this.fullQuoteFragment).updateQuote(item, 0);
        }
        // A tapped row with no pane beside the list (a phone) opens the instrument's trading full quote.
        if (fragment != null && item != null && this.fullQuoteFragment == null && this.detailFragment == null) {
            getAppInstance().openTradingFullQuote(item, rowIndex, this, this.workspace);
        }
    }

    @Override
    public void onInstrumentSelected(ChartOpenRequest entry) {
        // Chart details of a trade board open in the trading chart screen.
        getAppInstance().openTradingDefaultChart(this, entry, null, false);
    }

    /** The trade board's host (TradeboardFragment): the signed-in trading account's session. */
    @Override
    public AccountTradingSession getTradingSession() {
        return getUserSession().getTradingClientOf().getCore().getActiveSession();
    }

    @Override
    public VeldeFenTradingAccount getTradingAccount() {
        AccountTradingSession session = getTradingSession();
        return session == null ? null : session.getAccount();
    }

    /** The trade board the list shows. */
    @Override
    public AccountRecord getDetails() {
        return (AccountRecord) this.workspace;
    }

    @Override
    public void refresh2() {
        refreshUi();
    }

    /** The board loads the instruments of the signed-in account (when the page resumes). */
    @Override
    public void onResume() {
        super.onResume();
        AccountTradingSession session = getTradingSession();
        if (session != null && this.listFragment instanceof TradeboardFragment) {
            ((TradeboardFragment) this.listFragment).deferAccountUpdate(session, true);
        }
    }

    @Override
    public void refreshUi() {
        this.invalidateOptionsMenu();
    }

    @Override
    public void refreshData() {
        if (this.listFragment instanceof TradeboardFragment && this.listFragment.getView() != null) {
            ((TradeboardFragment) this.listFragment).loadVisibleInstruments();
        }
    }
}
