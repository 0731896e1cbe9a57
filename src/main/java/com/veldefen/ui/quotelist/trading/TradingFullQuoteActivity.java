/*
 * Full-quote screen tied to one trading account. initLayout finds the account from the quote's
 * account id and username, takes its current session and builds an account listener that posts
 * work to the app's message handler. createChartFragment makes either a tablet
 * AnalysisPanelFragment or a TradingPanelFragment. bindAccount and updateTradingState then push
 * the connection or the quote into whichever panel exists. refreshLoginState acts only when the
 * service's login state differs from the last one seen, and login events reach it through
 * runOnUiThread.
 */
package com.veldefen.ui.quotelist.trading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.fullquote.FullQuoteActivity;
import com.veldefen.ui.quotelist.QuoteListFragment;

import java.util.List;

import unnamed.AccountRecord;
import unnamed.TradingSessionProvider;
import unnamed.AnalysisPanelFragment;
import unnamed.ArgRunnable;
import unnamed.BaseTradingSession;
import unnamed.ChartView;
import unnamed.ChartSettingsProvider;
import unnamed.DetailProvider;
import unnamed.Lifecycle2;
import unnamed.LoginEventListener;
import unnamed.OrderMenuBuilder;
import unnamed.Quote2;
import unnamed.TradingAccountDispatcher;
import unnamed.TradingAccountService;
import unnamed.TradingAccountSource;
import unnamed.TradingPanelFragment;
import unnamed.AccountTradingSession;
import unnamed.WorkspaceDTO;
import unnamed.ChartOpenRequest;

/**
 * Several of the listener and lifecycle callbacks are implemented as empty methods.
 */
public final class TradingFullQuoteActivity extends FullQuoteActivity
        implements DetailProvider, ChartSettingsProvider, Lifecycle2,
        LoginEventListener, TradingAccountSource, QuoteListFragment.QuoteListCallback, TradingSessionProvider {
    /**
     * Intent extra read in initLayout into the suspended flag, which is false when the extra is
     * absent.
     */
    private static final String IS_STARTED_FROM_NOTIFICATION = "com.veldefen.extra_is_started_from_notification";
    public TradingPanelFragment tradingView;
    public AnalysisPanelFragment tradingListView;
    /**
     * Created in initLayout, then handed to connect in refreshLoginState and to
     * connectWithListener in onPause.
     */
    public TradingAccountDispatcher.AccountStateListener accountListener;

    /**
     * Created on first use in getDetails and kept for the life of the activity.
     */
    public AccountRecord relatedQuotes;
    public AccountTradingSession tradingAccount2;
    /**
     * Starts null, so a first refresh that also reads a null login state returns early and resets
     * nothing.
     */
    public LoginState lastLoginState;

    private Handler getUiHandler() {
        return getAppInstance().getMessageHandler();
    }

    /**
     * tradingView is reset with cs, but the list panel always gets the activity's quote field; the
     * account changed callback passes nulls.
     */
    private void updateTradingState(final Quote2 cs,
                                    final VeldeFenTradingAccount selectedEntry2) {
        if (tradingView != null) {
            tradingView.resetSession(cs);
        }
        if (tradingListView != null) {
            tradingListView.selectItem(quote, selectedEntry2);
        }
    }

    public final void bindAccount(final AccountTradingSession connection) {
        // Only a connection for the account found in initLayout is accepted; any other account
        // throws before any state changes.
        if (!tradingAccount.isSameAccount(connection.getAccount())) {
            throw new IllegalArgumentException("Wrong trading account connected.");
        }
        this.tradingAccount2 = connection;
        if (tradingView != null) {
            tradingView.attachConnection(connection, false);
            tradingView.showQuote(quote);
        }
        if (tradingListView != null) {
            tradingListView.selectPosition(tradingAccount2, false);
            tradingListView.selectItemWithLoad(quote, connection.getAccount());
        }

    }

    public final void refreshLoginState() {
        final AbstractBaseApplication app = getAppInstance();
        final BaseTradingSession session = app.getCurrentSession();
        if (session == null) {
            return;
        }

        final TradingAccountService service = session.getTradingClientOf();
        final LoginState state = service.getLoginState(tradingAccount);
        if (state == lastLoginState) {
            return;
        }
        this.lastLoginState = state;
        // Only an authenticated state connects; the first element of the connect result is the
        // connection, and a null result leaves nothing bound.
        if (state == LoginState.AUTHENTICATED) {
            final AccountTradingSession connection = service.getCore()
                    .connect(app.getExecutor(), accountListener).getFirst();

            if (connection != null) {
                bindAccount(connection);
            }
        } else if (state == LoginState.DISCONNECTED
                || state == LoginState.CONNECTION_FAILED || state == null) {
            // lastLoginState was already updated, so a repeated disconnected state will not reset
            // the panels again.
            updateTradingState(quote, tradingAccount);
        }
    }

    @Override
    public void start4() {
    }

    @Override
    public void stop() {

    }

    @Override
    public void onEditRequested(final QuoteListFragment quoteListFragment) {
        this.openSearchToAdd();
    }

    @Override
    public void refresh2() {

    }

    @Override
    public void attachChartView(final com.veldefen.ui.chart.ChartFragment fragment, final ChartView rules) {
        super.attachChartView(fragment, rules);
        if (tradingView != null) {
            tradingView.updateLegend(rules);
        }
    }

    @Override
    public VeldeFenTradingAccount getTradingAccount() {
        // Null until a session has been found or bound, so callers must handle a missing account.
        return this.getTradingSession() == null ? null : this.getTradingSession().getAccount();
    }

    @Override
    public AccountRecord getDetails() {
        // Sort field and order are copied from the app config only once, at creation; later config
        // changes are not applied here.
        if (relatedQuotes == null) {
            relatedQuotes = new AccountRecord(new WorkspaceDTO("Related"));
            relatedQuotes.getBasicWorkspace().setSortField(this.getUserSession()
                    .getAppConfig().getSortField());
            relatedQuotes.getBasicWorkspace().setSortOrder(this.getUserSession()
                    .getAppConfig().getSortOrder());
        }
        return this.relatedQuotes;
    }

    @Override
    public void onLoginEvent(final LoginEvent event) {
        // Login events are marshalled onto the UI thread because refreshLoginState updates the
        // fragments.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLoginState();
            }
        });
    }

    @Override
    public void onItemSelected(final Quote2 cs, final int position, final QuoteListFragment quoteListFragment) {
        getAppInstance().openTradingFullQuote(cs, position, this, workspace);
    }

    @Override
    public List buildMenuItems(final com.veldefen.ui.chart.ChartFragment fragment) {
        // Assumes a current session exists; the order menu is built for the active core session
        // and the stored account.
        final AccountTradingSession connection = getAppInstance()
                .getCurrentSession().getTradingClientOf().getCore().getActiveSession();
        final OrderMenuBuilder menuBuilder = new OrderMenuBuilder(this, connection);
        menuBuilder.setQuote(quote);
        return menuBuilder.buildMenuItems(tradingAccount, fragment);
    }

    @Override
    public ExpandableFragment createChartFragment() {
        // On tablets the analysis panel is created with its chart not expandable, and tradingView
        // stays unset, so isEmbeddedMode is false.
        if (AbstractBaseApplication.isTablet) {
            tradingListView = new AnalysisPanelFragment(workspace);
            tradingListView.getExpandState().chartExpandable = false;
            return tradingListView;
        }

        tradingView = new TradingPanelFragment(workspace);
        return tradingView;
    }

    @Override
    public void initLayout() {
        Intent intent = getIntent();
        suspended = intent.getBooleanExtra(IS_STARTED_FROM_NOTIFICATION, false);
        final BaseTradingSession session = getAppInstance().getCurrentSession();
        final TradingAccountService service = session.getTradingClientOf();
        // A trade connection, when present, replaces the workspace used by the fragments created
        // later.
        if (session.getTradingClientOf().getTradeConnection() != null) {
            workspace = session.getTradingClientOf().getTradeConnection();
        }
        final WorkspaceInstrument ref = quote.getBasicQuote();
        tradingAccount = service.findAccount(
                ref.getAccountId(),
                ref.getUsername());
        tradingAccount2 = service.getAccountSession(tradingAccount);
        accountListener = new TradingAccountDispatcher.AccountStateListener() {
            @Override
            public void onAccountSelected(final AccountTradingSession connection) {
                // Each callback wraps its argument in an ArgRunnable posted to the message
                // handler, so bindAccount and updateTradingState run there and not on the
                // notifying thread.
                final ArgRunnable selectTask = new ArgRunnable(connection) {

                    @Override
                    public void handleArgument(final Object arg) {
                        applyAccount((AccountTradingSession) arg);
                    }

                    public void applyAccount(final AccountTradingSession connection) {
                        bindAccount(connection);
                    }

                };

                getUiHandler().post(selectTask);
            }

            @Override
            public void onAccountDeselected(final AccountTradingSession connection) {
            }

            @Override
            public void onAccountChanged(final VeldeFenTradingAccount newAccount,
                                         final AccountTradingSession connection) {

                final ArgRunnable changeTask = new ArgRunnable(newAccount) {

                    @Override
                    public void handleArgument(final Object arg) {
                        applyState((VeldeFenTradingAccount) arg);
                    }

                    public void applyState(final VeldeFenTradingAccount arg) {
                        // An account change resets both panels with null quote and account rather
                        // than rebinding.
                        updateTradingState(null, null);
                    }

                };

                getUiHandler().post(changeTask);
            }

            @Override
            public void onAccountSwitched(
                    final AccountTradingSession previousAccount,
                    final AccountTradingSession newAccount) {

            }

        };
    }

    @Override
    public AccountTradingSession getTradingSession() {
        return this.tradingAccount2;
    }

    @Override
    public void onItemDeselected(final Quote2 cs) {

    }

    @Override
    public Quote2 getChartSettings() {
        return this.quote;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        final BaseTradingSession session = this.getUserSession();
        if (session != null) {
            final TradingAccountService service = session.getTradingClientOf();

            // On pause the listener is registered and the account subscribed before the superclass
            // pause runs.
            service.getCore().connectWithListener(accountListener);
            service.subscribeAccount(tradingAccount, this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is checked again on each resume, since it may have changed while paused.
        refreshLoginState();
        final BaseTradingSession session = this.getUserSession();
        if (session != null) {
            session.getTradingClientOf().subscribeEvents(tradingAccount, this);
        }
    }

    @Override
    public boolean isEmbeddedMode() {
        // True only on the phone layout, when the trading panel reports itself embedded in this
        // activity.
        return tradingView != null && tradingView.isEmbeddedIn(this);
    }

    @Override
    public void applyViewState(final ChartOpenRequest item2, final int firstChartSettings, final boolean isEmbeddedMode) {
        getAppInstance().openTradingChart(this, item2, firstChartSettings, isEmbeddedMode);
    }

}
