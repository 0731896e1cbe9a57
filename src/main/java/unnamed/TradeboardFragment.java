/*
 * Shows a trading account's instruments as a quote list and keeps that list in step with the
 * account's session. The host activity supplies the current trading session and account. Load
 * tasks fetch or build the instrument workspace on the app executor, and their callbacks feed
 * updateAccountState, mergeInstruments and onAccountReady, which store the result in the workspace
 * and re-apply it to the list. After each re-apply, the visible row range goes to the quote
 * monitor so that only shown rows get live updates, while a main-thread handler routes quote,
 * trend, subscription and buy/sell messages back into the adapter. Account and load requests that
 * arrive while the page is not resumed are parked in fixed slots and replayed in onResume.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.datastorage.statistics.StatisticsQuotelistType;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.nfta.Trend;
import com.veldefen.ui.quotelist.QuoteAdapter;
import com.veldefen.ui.quotelist.QuoteListFragment;
import com.veldefen.ui.quotelist.QuotesListView;
import com.veldefen.ui.trading.TradingEditInstrumentsActivity;
import com.veldefen.utils.AbstractAsyncTask;
import com.veldefen.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TradeboardFragment extends QuoteListFragment implements ResumeAware {

    /**
     * Decides which instruments receive live updates; it is created in onCreate and destroyed in
     * onDestroy, so it is only usable between those two calls.
     */
    public QuoteMonitor subscriptionController;
    /**
     * The one load task in flight; each new load calls rerun on the old task before this field is
     * replaced.
     */
    public AbstractAsyncTask loadTask;
    /**
     * Three states: null from createContentView until the first onResume, TRUE while resumed,
     * FALSE after onPause; isPageResumed treats null the same as FALSE.
     */
    public Boolean resumedFlag;
    /**
     * Run once and then cleared by onAccountLoaded, and dropped in onPause.
     */
    public Runnable pendingAction;
    /**
     * Set in onAttach; every session and account lookup in this class goes through it.
     */
    public TradingAccountSource host;
    public MenuItemModel showAsMenuItem;
    /**
     * Deferred requests by fixed slot: 0 holds an account update, 1 an instrument load and 2 an
     * account switch. A newer request in the same slot replaces the older one, so only the latest
     * of each kind runs in onResume.
     */
    public Runnable[] pendingActions2 = new Runnable[3];

    /**
     * Subscribes the rows currently on screen; posted by refreshTradeboardState after the
     * workspace is re-applied.
     */
    public Runnable visibleRangeUpdater = new Runnable() {

        @Override
        public void run() {

            // A negative last position means no rows are laid out yet, and then nothing is
            // subscribed.
            if (quotesListForStart(TradeboardFragment.this).getLastVisiblePosition() >= 0) {
                getController(TradeboardFragment.this).monitorRange(quotesListForFirstVisible(TradeboardFragment.this).getFirstVisiblePosition(), quotesListForLastVisible(TradeboardFragment.this).getLastVisiblePosition());
            }
        }
    };

    /**
     * Guards the tradeboard statistics report so it is sent once per resume cycle; onPause sets it
     * back to false.
     */
    public boolean tradeboardOpened;

    public TradeboardFragment() {
        super();
        this.tradeboardOpened = false;
    }

    public TradeboardFragment(int resourceId, ExpandableFragment.ExpandState panelState) {
        super(null, resourceId, panelState);
        this.tradeboardOpened = false;
    }

    /**
     * Unboxes resumedFlag without risk of a NullPointerException while it is still null.
     */
    private boolean isPageResumed() {
        final Boolean resumed = resumedFlag;
        return resumed != null && resumed;
    }

    /**
     * Positions are handed to the adapter before orders, and both replace whatever the adapter
     * showed before.
     */
    public final void refreshOrderLists(List orders, List positions) {

        listView.getQuoteAdapter().updatePositions(positions);
        listView.getQuoteAdapter().updateOrders(orders);
    }

    /**
     * Gives the monitor the adapter's non-detached quotes for the current account, then subscribes
     * the visible range once rows exist; without an account nothing changes.
     */
    public final void loadVisibleInstruments() {

        final VeldeFenTradingAccount account = getTradingAccount();
        if (account == null) {
            return;
        }
        final List<Quote2> currentQuotes = new ArrayList<>();
        final QuoteAdapter adapter = listView.getQuoteAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Quote2 current = adapter.getItem(i);
            if (!current.isDetached()) {
                currentQuotes.add(current);
            }
        }
        // The monitor learns the full quote set first, so the range requested below refers to the
        // same rows.
        subscriptionController.setCurrentQuotes(currentQuotes, account);
        listView.post(new Runnable() {

            @Override
            public void run() {

                // The fragment may have been paused between the post and the run; stopping here
                // also ends the 50 ms retry loop.
                if (!isResumed()) {
                    return;
                }
                // Wait until the list has laid out its rows before subscribing the visible range
                if (adapter.getCount() > 0) {
                    if (quotesListForVisibility(TradeboardFragment.this).getLastVisiblePosition() < 0) {
                        quotesListForDelay(TradeboardFragment.this).postDelayed(this, 50L);
                        return;
                    }
                }
                // An empty adapter skips the wait above and arrives here with a negative last
                // position, so nothing is subscribed.
                if (quotesListForScroll(TradeboardFragment.this).getLastVisiblePosition() >= 0) {
                    getController(TradeboardFragment.this).monitorRange(quotesListForRange(TradeboardFragment.this).getFirstVisiblePosition(), quotesListForEndRange(TradeboardFragment.this).getLastVisiblePosition());
                }
            }
        });
    }

    /**
     * Rebuilds the action bar tabs from getItems; it does nothing before the action bar exists.
     */
    public final void refreshMenuActions() {

        if (actionBar == null) {
            return;
        }
        actionBar.setTabs(this.getItems());
    }

    @Override
    public void setupViews(View v) {

        actionBar.setDisplayOptions(8);
        super.setupViews(v);
    }

    @Override
    public List getItems() {

        List<MenuItemModel> items = new ArrayList<>();
        // Tablets get an empty list, so the action bar shows no tabs from buildActionItems there.
        if (!AbstractBaseApplication.isTablet) {
            items.addAll(buildActionItems());
        }
        return items;
    }

    @Override
    public void setExpandState(ExpandableFragment.ExpandState panelState) {

        // A null state hides the action bar rather than being passed to the parent class.
        if (panelState == null) {
            setActionBarVisible(false);
        } else {
            super.setExpandState(panelState);
        }
    }

    @Override
    public final boolean isSortingEnabled() {

        return true;
    }

    @Override
    public final void onFullRefresh() {
    }

    @Override
    public void setActionBarNormalFlags() {

        actionBar.setDisplayOptions(8);
    }

    /**
     * Returns an empty bundle each time, so nothing from this fragment is saved into state.
     */
    @Override
    public Bundle getSaveStateBundle() {

        return new Bundle();
    }

    @Override
    public void onListScrolled(int state) {

        super.onListScrolled(state);
    }

    @Override
    public void onListScrollStateChanged(int state) {

        // Every scroll state change re-enables sending updates to the UI before the state is
        // handled.
        subscriptionController.setSendToUi(true);
        switch (state) {
            // State 0 turns list scrolling off and subscribes the rows now on screen; states 1 and
            // 2 only turn scrolling back on.
            case 0: {
                listView.setScrollingEnabled(false);
                final int lastVisible = listView.getLastVisiblePosition();
                if (lastVisible >= 0) {
                    subscriptionController.monitorRange(listView.getFirstVisiblePosition(), lastVisible);
                }
                break;
            }
            case 1: {
                listView.setScrollingEnabled(true);
                break;
            }
            case 2: {
                listView.setScrollingEnabled(true);
                break;
            }
        }
        super.onListScrollStateChanged(state);
    }

    @Override
    public void onInstrumentSelected(int position) {

        // The row is marked as selected before the callback hears about it, so the callback sees
        // the new selection.
        setSelectedIndex(position, false);
        final Quote2 quote = listView.getQuoteAdapter().getItem(position);
        callback.onItemSelected(quote, position, this);
    }

    /**
     * Deletes the current tradeboard. It removes its drawing and trade info entry by title, saves
     * the workspaces, drops its tab and removes it from the account group, per account or shared
     * as the preference says. An exception stops the remaining steps and is only logged.
     */
    @Override
    public void onConfirmedAction() {
        final AbstractBaseApplication app = getApp();
        try {
            final BaseTradingSession currentSession = app.getCurrentSession();
            final Context applicationContext = app.getApplicationContext();
            final WorkspaceModel config = currentSession.getAppConfig();
            final AccountRecord ws = (AccountRecord) this.workspace;
            final String configId = ws.getTitle();
            config.removeDrawing(configId);
            config.getContext().getTradeInfo().removeItem(configId);
            new UserWorkspaceStore(applicationContext, currentSession.getSettings()).saveWorkspaces(config, false, app.getSubscriptionManager());
            currentSession.getProviderRegistry().removeTab(configId, app.getExecutor(), applicationContext);
            final AccountGroup accountGroup = new AccountGroup(applicationContext, currentSession.getSettings());
            final AccountPreferences global = new AccountPreferences(applicationContext, currentSession.getSettings());
            final boolean instrumentsPerAccount = global.isPersistTradeboardInstrumentsPerAccount();
            // The same preference decides in mergeInstruments whether quotes are saved per user or
            // shared, so the removal here looks in the matching store.
            if (instrumentsPerAccount) {
                accountGroup.removeAccountWorkspace(ws);
            } else {
                accountGroup.removeSharedWorkspace(ws);
            }
        } catch (Exception error) {
            app.logError("Exception while removing the tradeboard.", error);
        }
    }

    /**
     * Reports the statistics once until the next onPause. It posts a host refresh on every call,
     * including repeat calls.
     */
    public final void markTradeboardOpened() {

        if (!tradeboardOpened) {
            reportQuoteListStatistics(StatisticsQuotelistType.TRADEBOARD);
            this.tradeboardOpened = true;
        }
        // Posted to the app's message handler instead of being called directly, so the host
        // refresh runs after the current work on that handler's thread finishes.
        getApp().getMessageHandler().post(new Runnable() {

            @Override
            public void run() {
                host.refresh2();
            }
        });
    }

    @Override
    public boolean shouldShowPrices() {

        return false;
    }

    /**
     * A live session's account wins; the host's account is used only when there is no session, and
     * the result can be null.
     */
    public final VeldeFenTradingAccount getTradingAccount() {

        final AccountTradingSession session = host.getTradingSession();
        if (session == null) {
            return host.getTradingAccount();
        }
        return session.getAccount();
    }

    public boolean hasQuoteItems() {

        // False while the list, its adapter or its rows are missing, so callers can ask before the
        // view exists.
        return listView != null && listView.getQuoteAdapter() != null && listView.getQuoteAdapter().getCount() > 0;
    }

    /**
     * Adds a trading accounts item every time. The reset, rename and action items appear only for
     * a customizable workspace. The show-as toggle appears only when the component lists its key
     * and chart sync is off.
     */
    @Override
    public List buildActionItems() {

        List<MenuItemModel> menuItems = super.buildActionItems();
        menuItems.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.menu_trading_accounts), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AccountDialog(getActivity(), null, null).show();
            }
        }));
        if (workspace.getBasicWorkspace().isCustomizable()) {
            menuItems.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.reset_tradeboard), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSettingsDialog(TradeboardFragment.this, getString(StringRes.reset_tradeboard), getString(StringRes.reset_tradeboard_message));
                }
            }));
            menuItems.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.rename_tradeboard), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showConfirmDialog(TradeboardFragment.this, getString(StringRes.rename_tradeboard_title), getString(StringRes.rename_tradeboard_message));
                }
            }));
            menuItems.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.tradeboard_action), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTitledDialog(TradeboardFragment.this, getString(StringRes.tradeboard_action), getString(StringRes.tradeboard_action_message));
                }
            }));
        }
        if (getComponent().getInstruments().contains("com.veldefen.show_instrument_as") && !getApp().isChartSyncEnabled()) {
            final AccountPreferences global = new AccountPreferences(getContext(), getComponent().getSettings());
            final SharedPreferences prefs = global.getPrefs();
            String title;
            // The title names the other mode: with display names on, the item offers switching to
            // symbols, and the reverse.
            if (displayNameMode) {
                title = AbstractBaseApplication.resources.getString(StringRes.show_instrument_as_symbol);
            } else {
                title = AbstractBaseApplication.resources.getString(StringRes.show_instrument_as_name);
            }
            showAsMenuItem = new MenuItemModel(title, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String value;
                    // Flips displayNameMode first, so the stored value, the new title and the
                    // listener below all see the new mode.
                    setShowInstrumentAs(TradeboardFragment.this, (!isShowInstrumentAs(TradeboardFragment.this)));
                    if (isShowInstrumentAsForEdit(TradeboardFragment.this)) {
                        value = "1";
                    } else {
                        value = "0";
                    }
                    // Saved as the string "1" or "0" under show_instrument_as through apply, which
                    // does not wait for the write to finish.
                    prefs.edit().putString("show_instrument_as", value).apply();
                    setDisplayNameMode(isShowInstrumentAsForToggle(TradeboardFragment.this));
                    String title;
                    if (isShowInstrumentAsForLabel(TradeboardFragment.this)) {
                        title = AbstractBaseApplication.resources.getString(StringRes.show_instrument_as_symbol);
                    } else {
                        title = AbstractBaseApplication.resources.getString(StringRes.show_instrument_as_name);
                    }
                    getMenuAdapter(TradeboardFragment.this).setTitle(title);
                    final ListVisibilityListener panelAdapter = getPanelAdapter(TradeboardFragment.this);
                    // The visibility listener may be absent; when it is there it receives the new
                    // display-name mode.
                    if (panelAdapter != null) {
                        getPanelAdapterForRefresh(TradeboardFragment.this).onVisibilityChanged(isShowInstrumentAsForPanel(TradeboardFragment.this));
                    }
                }
            });
            menuItems.add(this.showAsMenuItem);
        }
        return menuItems;
    }

    /**
     * Opens the instrument editor for the current account, passing its provider id, its trading
     * username and the current display-name mode as extras.
     */
    @Override
    public Intent createLaunchIntent() {

        final VeldeFenTradingAccount account = getTradingAccount();
        final Intent intent = new Intent(this.getActivity(), TradingEditInstrumentsActivity.class);
        intent.putExtra("tradingProviderId", account.getProviderId());
        intent.putExtra("tradingProviderUsername", account.getTradingUsername());
        intent.putExtra("workspace_is_symbol_display", this.displayNameMode);
        return intent;
    }

    /**
     * Loads the session's instruments off the main thread. onBeforeRun shows progress,
     * onInstrumentsLoaded may merge the result and always refreshes orders, and onAccountLoaded
     * hands a merged workspace to this fragment's onAccountLoaded.
     */
    public void startAccountLoad(final AccountTradingSession session, final boolean selectsOnEmpty) {

        final AccountRecord workspaceRec = (AccountRecord) this.workspace;
        if (this.loadTask != null) {
            this.loadTask.rerun();
        }
        final Sized contextResolver;
        final AbstractBaseApplication app = getApp();
        contextResolver = app.getServiceLocator().getLogger();
        final ShortMapping mapping2 = app.getSubscriptionManager();
        this.loadTask = new InstrumentLoadTask(this.getActivity(), workspaceRec, session, contextResolver, app.getCurrentSession(), mapping2, selectsOnEmpty) {

            @Override
            public void onBeforeRun() {
                refreshAfterInstrumentLoad(TradeboardFragment.this);
            }

            @Override
            public void onInstrumentsLoaded(Exception exception, AccountTradingSession session, List instruments) {
                final VeldeFenTradingSettings settings = session.getTradingSettings();
                // The merge runs when a list arrived, when the account is read-only, or when the
                // settings say the list is not supplied. Example: null instruments, a writable
                // account and null settings skip the merge, but the empty view is still hidden and
                // orders are still refreshed.
                if (instruments != null || session.getAccount().isReadOnly() || (settings != null && !settings.isInstrumentListSupplied())) {
                    // A null list becomes an empty one so mergeInstruments can iterate it.
                    TradeboardFragment.this.onInstrumentsLoaded(session, (instruments == null) ? new ArrayList<>() : instruments);
                }
                refreshSummary(TradeboardFragment.this);
                // Orders come from the session's cache and positions from its bridge, so the list
                // shows both straight after loading.
                forwardOrderLists(TradeboardFragment.this, session.getOrdersCache().getAllOrders(), session.getBridge().getPositions());
            }

            @Override
            public void onAccountLoaded(AccountTradingSession session, WorkspaceCollection mergedInstruments) {
                TradeboardFragment.this.onAccountLoaded(session, mergedInstruments);
            }
        };
        loadTask.start(app.getExecutor());
    }

    /**
     * Builds the footer spinner from the workspace's spinner source with three option labels in a
     * fixed order: primary, secondary, tertiary.
     */
    @Override
    public View createFooterView() {
        return AppUtils.createQuoteSpinner(this.callback, this.workspace.getBasicWorkspace().getSpinnerSource(), this, this.getActivity(), this.getServices(), Arrays.asList(new String[]{this.getString(StringRes.footer_option_primary), this.getString(StringRes.footer_option_secondary), this.getString(StringRes.footer_option_tertiary)}));
    }

    /**
     * Runs the load now when resumed; otherwise parks it in slot 1 for onResume.
     */
    public void deferInstrumentLoad(final AccountTradingSession session, final boolean selOnEmpty) {
        if (this.isPageResumed()) {
            this.loadInstruments(session, selOnEmpty);
        } else {
            // The session and flag are captured in the runnable, so the deferred call uses the
            // values from this request and not later ones.
            pendingActions2[1] = new BinaryTaskRunnable(session, selOnEmpty) {

                @Override
                public void execute(Object session, Object selOnEmpty) {
                    forward((AccountTradingSession) session, (Boolean) selOnEmpty);
                }

                public void forward(AccountTradingSession session, Boolean selOnEmpty) {
                    forwardInstrumentsLoaded(TradeboardFragment.this, session, selOnEmpty);
                }
            };
        }
    }

    /**
     * Trade mode always uses the plain QuoteAdapter. Other modes use the application's
     * adapter.
     */
    @Override
    public QuoteAdapter createAdapter(Handler handler, WorkspaceDTO listNode, int textStyleId, QuoteListFragment fragment, boolean useDisplayNames) {
        if (fragment.getWorkspace().getDisplayMode() == Workspace.DisplayMode.Trade) {
            return new QuoteAdapter(handler, listNode, textStyleId, fragment, useDisplayNames);
        }
        return this.getApp().createQuoteListAdapter(handler, listNode, textStyleId, fragment, useDisplayNames);
    }

    /**
     * Only the host's current session may update the list, checked by identity; orders from any
     * other session are ignored. Positions are read fresh from that session.
     */
    public final void updateOrdersForAccount(AccountTradingSession session, List orders) {
        final AccountTradingSession current = host.getTradingSession();
        if (current != null && current == session) {
            this.refreshOrderLists(orders, current.getBridge().getPositions());
        }
    }

    /**
     * Clears every entry, then saves the emptied list on the shared executor and fires event 4
     * once the save has finished.
     */
    @Override
    public void onResetRequested() {
        this.workspace.getEntries().clearAll();
        final VeldeFenTradingAccount acct = ((AccountRecord) this.workspace).getAccount();
        final WorkspaceSaveTask save = new WorkspaceSaveTask(getActivity(), 2, workspace.getTitle(), acct.getProviderName(), acct.getProviderId(), workspace.getEntries(), new Runnable() {

            @Override
            public void run() {
                AppEventBus.getInstance().fire(4);
            }
        });
        save.start(AppEnvironment2.getInstance().getExecutor());
    }

    /**
     * Same session check as updateOrdersForAccount, but here the passed list is used as positions
     * and orders come from the session cache.
     */
    public final void updateOrderListsFromPositions(AccountTradingSession session, List instruments) {
        final AccountTradingSession current = host.getTradingSession();
        if (current != null && current == session) {
            this.refreshOrderLists(current.getOrdersCache().getAllOrders(), instruments);
        }
    }

    /**
     * The adapter's trade-mode flag follows the new mode before the workspace is re-applied and
     * the orders are reloaded; none of this runs while the list or adapter is missing.
     */
    @Override
    public void onDisplayModeChanged(Workspace.DisplayMode mode) {
        super.onDisplayModeChanged(mode);
        if (listView != null && listView.getQuoteAdapter() != null) {
            listView.getQuoteAdapter().setTradeMode(mode == Workspace.DisplayMode.Trade);
            applyWorkspace();
            refreshOrders();
        }
    }

    /**
     * Slot 0 for onResume; when resumed, the account instruments load straight away.
     */
    public void deferAccountUpdate(final AccountTradingSession session, final boolean selOnEmpty) {
        if (this.isPageResumed()) {
            loadAccountInstruments(session, selOnEmpty);
        } else {
            pendingActions2[0] = new BinaryTaskRunnable(session, selOnEmpty) {

                @Override
                public void execute(Object session, Object selOnEmpty) {
                    forward((AccountTradingSession) session, (Boolean) selOnEmpty);
                }

                public void forward(AccountTradingSession session, Boolean selOnEmpty) {
                    forwardAccountUpdate(TradeboardFragment.this, session, selOnEmpty);
                }
            };
        }
    }

    /**
     * The handler runs on the main looper, so every adapter change below happens on the UI thread
     * whichever thread sent the message.
     */
    @Override
    public void onCallbackAttached() {
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message message) {
                final int what = message.what;
                // Stays false for a read-only account, so those rows always go to the adapter as
                // base quotes.
                boolean highlight = false;
                if (what == 1) {
                    final QuoteAdapter adapter = quotesListForMessages(TradeboardFragment.this).getQuoteAdapter();
                    final Quote2 quote = (Quote2) message.obj;
                    final boolean isTradingQuote = quote.getSource() instanceof SideQuotes;
                    // With no account the highlight is still worked out, but the adapter update
                    // below is skipped, so the quote is dropped.
                    if (TradeboardFragment.this.getTradingAccount() == null || !TradeboardFragment.this.getTradingAccount().isReadOnly()) {
                        highlight = isTradingQuote;
                    }
                    if (TradeboardFragment.this.getTradingAccount() != null) {
                        // updateRowQuote's flag is the base-quote one (its rates not tradable): a trading quote is none
                        adapter.updateRowQuote(quote, !highlight);
                        // the screen hands the selected row's snapshot on to the panes beside the board (a large screen's full quote)
                        if (callback != null) {
                            callback.onItemDeselected(quote);
                        }
                    }
                } else if (what == 2) {
                    // The pair holds a symbol string first and its Trend second.
                    final Pair trend = (Pair) message.obj;
                    quotesListForTrend(TradeboardFragment.this).getQuoteAdapter().updateTrendForSymbol((String) trend.first, (Trend) trend.second);
                } else if (what == 3) {
                    // arg1 1 marks the rows as subscribed and 0 as unsubscribed; any other value
                    // changes nothing.
                    final int state = message.arg1;
                    if (state == 1) {
                        quotesListForBoolean(TradeboardFragment.this).getQuoteAdapter().setSubscribed(true);
                    } else if (state == 0) {
                        quotesListForSelection(TradeboardFragment.this).getQuoteAdapter().setSubscribed(false);
                    }
                } else if (what == 5) {
                    quotesListForItem(TradeboardFragment.this).getQuoteAdapter().refreshBuySell((Quote2) message.obj);
                } else {
                    // Every code not handled here, such as 4, goes to the parent handler.
                    super.handleMessage(message);
                }
            }
        };
    }

    /**
     * Slot 2 for onResume; when resumed, the account switches straight away.
     */
    public void deferTradingAccount(final VeldeFenTradingAccount acct) {
        if (this.isPageResumed()) {
            this.switchTradingAccount(acct);
        } else {
            pendingActions2[2] = new ArgRunnable(acct) {

                @Override
                public void handleArgument(Object acct) {
                    forward((VeldeFenTradingAccount) acct);
                }

                public void forward(VeldeFenTradingAccount acct) {
                    forwardAccountSwitch(TradeboardFragment.this, acct);
                }
            };
        }
    }

    /**
     * Events without an order are dropped before the session check; otherwise the full order and
     * position lists are reloaded, not just the one order.
     */
    public final void onOrderEvent(AccountTradingSession session, OrderEvent event) {

        if (event.getOrder() == null) {
            return;
        }
        final AccountTradingSession current = host.getTradingSession();
        if (current != null && current == session) {
            this.refreshOrderLists(current.getOrdersCache().getAllOrders(), current.getBridge().getPositions());
        }
    }

    /**
     * The argument is not read by setFilterEnabled, so this stops updates based only on the
     * current session's settings.
     */
    public final void stopSubscriptionUpdates() {
        setFilterEnabled(true);
    }

    /**
     * When the session has settings, visible is not read. Unlimited subscriptions get the visible
     * range; limited ones get trading updates turned back on. Without a session or settings, true
     * also resets the subscriptions before updates are turned on.
     */
    @Override
    public void setProgressVisible(boolean visible) {

        final AccountTradingSession current = host.getTradingSession();
        if (current != null && current.getTradingSettings() != null) {
            if (current.getTradingSettings().isUnlimitedSymbolSubscriptionsSupported()) {
                final int lastVisible = listView.getLastVisiblePosition();
                if (lastVisible >= 0) {
                    subscriptionController.monitorRange(listView.getFirstVisiblePosition(), lastVisible);
                }
            } else {
                subscriptionController.setTradingUpdatesEnabled(true);
            }
        } else {
            if (visible) {
                subscriptionController.resetSubscriptions();
            }
            subscriptionController.setTradingUpdatesEnabled(true);
        }
    }

    /**
     * The event itself is not read; any position event from the current session reloads both
     * lists.
     */
    public final void onPositionEvent(AccountTradingSession session, PositionEvent event) {

        final AccountTradingSession current = host.getTradingSession();
        if (current != null && current == session) {
            this.refreshOrderLists(current.getOrdersCache().getAllOrders(), current.getBridge().getPositions());
        }
    }

    @Override
    public int getLayoutForDisplayMode() {

        final Workspace.DisplayMode mode = workspace.getDisplayMode();
        // A workspace with no display mode is treated as trade mode and gets the trade layout.
        if (mode == null || mode == Workspace.DisplayMode.Trade) {
            return LayoutIds.trade_quote_list;
        }
        return super.getLayoutForDisplayMode();
    }

    /**
     * Undoes setProgressVisible: unlimited-subscription sessions drop every monitored row, and all
     * other cases just turn trading updates off.
     */
    @Override
    public void setFilterEnabled(boolean enabled) {

        final AccountTradingSession current = host.getTradingSession();
        if (current == null || current.getTradingSettings() == null) {
            subscriptionController.setTradingUpdatesEnabled(false);
        } else if (current.getTradingSettings().isUnlimitedSymbolSubscriptionsSupported()) {
            subscriptionController.stopMonitoringAll();
        } else {
            subscriptionController.setTradingUpdatesEnabled(false);
        }
    }

    /**
     * Results for a session that is no longer current are dropped, so a late task cannot overwrite
     * the list for a newer account.
     */
    public void onAccountLoaded(AccountTradingSession session, WorkspaceCollection instruments) {

        final AccountTradingSession current = host.getTradingSession();
        if (current == null || session != current) {
            return;
        }
        updateAccountState(current.getAccount(), instruments);
        this.markTradeboardOpened();
        // Cleared after running, so it fires at most once per assignment.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * The list is shown at once with empty order and position lists; real ones come later from
     * onResume, order or position events, or refreshOrders.
     */
    public void onAccountReady(VeldeFenTradingAccount account, WorkspaceCollection instruments) {

        updateAccountState(account, instruments);
        this.hideEmptyView();
        this.refreshOrderLists(Collections.emptyList(), Collections.emptyList());
        this.markTradeboardOpened();
    }

    @Override
    public final void onPanelShown() {
    }

    /**
     * Re-applies the workspace, which also hands the visible quotes to the monitor, and with auto
     * sync on and a non-empty main list also posts a visible-range subscription.
     */
    public void refreshTradeboardState() {

        applyWorkspace();
        if (this.workspace.getBasicWorkspace().isAutoSyncEnabled() && this.workspace.getEntries() != null && !this.workspace.getEntries().getMainList().isEmpty()) {
            postToList(visibleRangeUpdater);
        }
    }

    /**
     * Merges a single instrument's info into the workspace. Partial info and info from another
     * session are ignored. A new instrument is added only to non-customizable workspaces, while a
     * known one gets the info applied in place.
     */
    public void onInstrumentInfo(AccountTradingSession session, InstrumentInformation symbolInfo) {

        if (!symbolInfo.isFullyLoaded()) {
            return;
        }
        final AccountTradingSession current = host.getTradingSession();
        if (current == null || current != session) {
            return;
        }
        WorkspaceCollection instruments = this.workspace.getEntries();
        if (instruments != null) {
            final VeldeFenTradingAccount account = current.getAccount();
            final WorkspaceInstrument createInstrument = TradingWorkspaceSynchronizer.createInstrument(symbolInfo, account, getComponent().getStreamHandler(), getComponent().getTradingClientOf());
            // Matching uses the full key of an instrument built from the info, so it finds an
            // existing entry even when the entry was loaded another way.
            final WorkspaceInstrument loaded = instruments.findAny(createInstrument.getFullKey());
            if (loaded == null) {
                // A customizable workspace is a hand-kept list, so instruments the user did not
                // add are never inserted into it.
                if (this.workspace.getBasicWorkspace().isCustomizable()) {
                    return;
                }
                createInstrument.setCustom(false);
                instruments.addToMatchingList(createInstrument);
                // Posted to the list so the refresh runs on the UI thread after the collection has
                // changed.
                postToList(new Runnable() {
                    @Override
                    public void run() {
                        refreshTradeboardState();
                    }
                });
            } else {
                TradingUtils.applyInstrumentInfo(symbolInfo, loaded, account);
                // This checks the freshly built instrument and not the stored one; only then is
                // the workspace re-applied.
                if (!createInstrument.isCustom()) {
                    postToList(new Runnable() {
                        @Override
                        public void run() {
                            applyWorkspace();
                        }
                    });
                }
            }
        }
    }

    @Override
    public final void refreshContent() {
        // Outside trade mode the parent's content refresh is skipped entirely.
        if (this.listView.getQuoteAdapter().isTradeMode()) {
            super.refreshContent();
        }
    }

    public void onInstrumentsLoaded(AccountTradingSession session, List instruments) {

        // The task is marked finished only when the workspace already has entries; the merge runs
        // either way.
        if (((AccountRecord) workspace).getEntries() != null) {
            if (loadTask != null) {
                loadTask.setStatus(AbstractAsyncTask.TaskStatus.FINISHED);
            }
        }
        mergeInstruments(session, instruments);
    }

    /**
     * Resets the resumed state to null and picks up the workspace from the host before the parent
     * builds the view, so later code sees this host's workspace.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        resumedFlag = null;
        workspace = host.getDetails();
        return super.createContentView(inflater, container, savedInstanceState);
    }

    /**
     * Each re-apply also re-sends the visible quotes to the monitor, so the subscriptions follow
     * whatever list was just applied.
     */
    @Override
    public void applyWorkspace() {
        super.applyWorkspace();
        loadVisibleInstruments();
    }

    public final void loadInstruments(final AccountTradingSession session, final boolean selOnEmpty) {
    }

    /**
     * Monitoring stops first. The stored entries are reused only for the same account object with
     * a usable list; otherwise a fresh load starts. Example: same account but a category filter
     * set marks the list empty, so it reloads without clearing entries or tabs.
     */
    public final void loadAccountInstruments(final AccountTradingSession session, final boolean selOnEmpty) {

        final AccountRecord workspaceRec;
        boolean isDifferentAccount = false;
        boolean isTradeboardEmpty = false;
        workspaceRec = (AccountRecord) this.workspace;
        final VeldeFenTradingAccount account = workspaceRec.getAccount();
        subscriptionController.stopMonitoringAll();
        // Accounts are compared by identity, so an equal but different object still counts as a
        // different account.
        if (account == null || account != session.getAccount()) {
            isDifferentAccount = true;
        }
        else {
            final WorkspaceCollection instruments = workspaceRec.getEntries();
            // A null list, a disabled custom list, a category filter or both lists empty all force
            // a reload.
            if (instruments == null || workspaceRec.getBasicWorkspace().isCustomListDisabled() || workspaceRec.getBasicWorkspace().getCategoryFilter() != null || (instruments.getSecondaryList().isEmpty() && instruments.getMainList().isEmpty())) {
                isTradeboardEmpty = true;
            } else {
                this.updateAccountState(session.getAccount(), instruments);
                this.markTradeboardOpened();
            }
        }
        if (isDifferentAccount || isTradeboardEmpty) {
            if (this.loadTask != null) {
                this.loadTask.rerun();
            }
            // Only a new account clears tabs and entries, so applyWorkspace then shows an empty
            // list while the load runs.
            if (isDifferentAccount) {
                this.actionBar.setTabs(null);
                workspaceRec.clearEntries();
            }
            this.applyWorkspace();
            // The load always starts with true as its select-on-empty flag.
            this.startAccountLoad(session, true);
        }
    }

    /**
     * Reuses the stored entries when the same account object already has them, showing them only
     * if the list is empty; otherwise it clears the list and loads the account's workspace in the
     * background.
     */
    public final void switchTradingAccount(final VeldeFenTradingAccount account) {

        final AccountRecord workspaceRec;
        boolean isDifferentAccount = false;
        workspaceRec = (AccountRecord) this.workspace;
        final VeldeFenTradingAccount currentAccount = workspaceRec.getAccount();
        if (currentAccount == null || currentAccount != account || workspaceRec.getEntries() == null) {
            isDifferentAccount = true;
        }
        else {
            // A filled list is left as it is, so switching to the account already shown does no
            // work.
            if (this.listView.getAdapter().getCount() == 0) {
                this.onAccountReady(account, workspaceRec.getEntries());
            }
        }
        if (isDifferentAccount) {
            this.actionBar.setTabs(null);
            this.hideEmptyView();
            workspaceRec.clearEntries();
            this.applyWorkspace();
            // A null account leaves the list cleared and starts no load.
            if (account != null) {
                if (this.loadTask != null) {
                    this.loadTask.rerun();
                }
                final Sized contextResolver;
                final AbstractBaseApplication app;
                app = this.getApp();
                contextResolver = app.getServiceLocator().getLogger();
                final ShortMapping mapping;
                mapping = app.getSubscriptionManager();
                final UserAccount userAccount;
                userAccount = app.getCurrentSession().getSettings();
                this.loadTask = new WorkspaceLoadTask(this.getActivity(), workspaceRec, account, contextResolver, userAccount, mapping) {

                    @Override
                    public void onBeforeRun() {
                        refreshAfterAccountLoad(TradeboardFragment.this);
                    }

                    @Override
                    public void onWorkspaceLoaded(Exception error, VeldeFenTradingAccount account, WorkspaceCollection workspace) {
                        // Any error from the task is not read; the account and whatever workspace
                        // came back are shown.
                        TradeboardFragment.this.onAccountReady(account, workspace);
                    }
                };
                this.loadTask.start(app.getExecutor());
            }
        }
    }

    /**
     * Stores account and instruments together in the workspace record and refreshes. The empty
     * view is hidden only when there are instruments, so an empty load keeps it showing.
     */
    public final void updateAccountState(final VeldeFenTradingAccount account, final WorkspaceCollection instruments) {

        ((AccountRecord) this.workspace).setWorkspace(account, instruments);
        if (!instruments.isEmpty()) {
            this.hideEmptyView();
        }
        this.refreshTradeboardState();
    }

    /**
     * Works out the lookup list from the loaded categories, syncs it into the workspace, saves the
     * result and refreshes on the UI thread. Results for a session that is not current are
     * dropped, and any exception is only logged.
     */
    public final void mergeInstruments(AccountTradingSession session, List symbols) {

        final AccountTradingSession current = host.getTradingSession();
        if (current == null || current != session) {
            return;
        }
        final VeldeFenTradingAccount account = current.getAccount();
        final AbstractBaseApplication app = getApp();
        try {
            final Sized contextResolver = app.getServiceLocator().getLogger();
            final ShortMapping mapping = app.getSubscriptionManager();
            List symbolsForLookup;
            WorkspaceCollection instruments = this.workspace.getEntries();
            // A missing collection is created and attached first, so the sync and save below
            // always have one to fill.
            if (instruments == null) {
                instruments = new WorkspaceCollection();
                this.workspace.setEntries(instruments);
            }
            final String configId = this.workspace.getTitle();
            final BaseTradingSession currentSession = app.getCurrentSession();
            final AccountGroup accountGroup = new AccountGroup(getActivity(), currentSession.getSettings());
            final AccountPreferences global = new AccountPreferences(getActivity(), currentSession.getSettings());
            final boolean instrumentsPerAccount = global.isPersistTradeboardInstrumentsPerAccount();
            final TradingWorkspaceSynchronizer symbolConverter = new TradingWorkspaceSynchronizer(this.workspace, account, contextResolver, currentSession, mapping);
            List<String> createCategoryFilter = this.workspace.getBasicWorkspace().getCategoryFilter();
            // With a filter, only instruments of the listed categories are kept, in filter order.
            // Example: filter [a, b] yields a's instruments then b's, and a category with no match
            // adds nothing.
            if (createCategoryFilter != null) {
                List<String> mainList = createCategoryFilter;
                symbolsForLookup = new ArrayList<>();
                for (String categoryId : mainList) {
                    List categorySymbols = TradingOrderUtils.findInstrumentsInCategory(categoryId, symbols);
                    if (categorySymbols != null) {
                        symbolsForLookup.addAll(categorySymbols);
                    }
                }
            } else {
                symbolsForLookup = new ArrayList<>();
                // Without a filter, the instruments of every category are flattened in order.
                for (InstrumentCategory category : (List<InstrumentCategory>) symbols) {
                    symbolsForLookup.addAll(category.getAllInstruments());
                }
            }
            final VeldeFenTradingSettings settings = session.getTradingSettings();
            List symbolOverrides = null;
            // When the settings say the list is not supplied, the bridge's own instrument list is
            // passed as overrides; otherwise overrides stay null.
            if (settings != null && !settings.isInstrumentListSupplied()) {
                symbolOverrides = session.getBridge().listInstruments(false);
            }
            symbolConverter.syncInstruments(symbolsForLookup, symbolOverrides, new UserWorkspaceStore(getActivity(), currentSession.getSettings()));
            // Per-account saving keys the quotes by title, trading username and provider id;
            // shared saving leaves out the username, so all users of a provider share one list.
            if (instrumentsPerAccount) {
                accountGroup.saveQuotesWithUser(instruments, configId, account.getTradingUsername(), account.getProviderId());
            } else {
                accountGroup.saveQuotes(instruments, configId, account.getProviderId());
            }
            // This method can run on a load task's thread, so the refresh is posted to the handler
            // unless it is already on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.refreshTradeboardState();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTradeboardState();
                    }
                });
            }
        } catch (Exception error) {
            AndroidLogger.logError("Exception while merging the trading instruments.", error);
        }
    }

    /**
     * Does nothing without a current session.
     */
    public final void refreshOrders() {
        final AccountTradingSession tradingSession = host.getTradingSession();
        if (tradingSession != null) {
            refreshOrderLists(tradingSession.getOrdersCache().getAllOrders(), tradingSession.getBridge().getPositions());
        }
    }

    @Override
    public void onColumnRangeChanged(short low, short high) {
    }

    /**
     * These static accessors all read displayNameMode; setShowInstrumentAs writes it and returns
     * the written value.
     */
    public static boolean isShowInstrumentAsForLabel(TradeboardFragment cur) {
        return cur.displayNameMode;
    }

    public static boolean isShowInstrumentAsForToggle(TradeboardFragment cur) {
        return cur.displayNameMode;
    }

    public static boolean setShowInstrumentAs(TradeboardFragment cur, boolean val) {
        cur.displayNameMode = val;
        return val;
    }

    public static boolean isShowInstrumentAs(TradeboardFragment cur) {
        return cur.displayNameMode;
    }

    public static boolean isShowInstrumentAsForEdit(TradeboardFragment cur) {
        return cur.displayNameMode;
    }

    public static boolean isShowInstrumentAsForPanel(TradeboardFragment cur) {
        return cur.displayNameMode;
    }

    /**
     * Asks the monitor to push its current data to the UI.
     */
    public void refreshSubscriptions() {
        subscriptionController.requestUpdateUi();
    }

    /**
     * Both listener accessors return the same field, which may be null.
     */
    public static QuoteListFragment.ListVisibilityListener getPanelAdapterForRefresh(TradeboardFragment cur) {
        return cur.listener;
    }

    public static QuoteListFragment.ListVisibilityListener getPanelAdapter(TradeboardFragment cur) {
        return cur.listener;
    }

    @Override
    public void onResume() {

        // The flag is set before the deferred actions run, so a replayed request sees the page as
        // resumed and runs at once instead of deferring itself again.
        super.onResume();
        this.resumedFlag = Boolean.TRUE;
        // Run the actions that were deferred while the page was paused
        for (int i = 0; i < pendingActions2.length; i++) {
            Runnable task = pendingActions2[i];
            if (task != null) {
                task.run();
                // Each slot is cleared after it runs, so no action runs twice.
                pendingActions2[i] = null;
            }
        }
        this.refreshOrders();
        final int itemCount = this.listView.getQuoteAdapter().getCount();
        // This covers a list filled while paused, which never reached markTradeboardOpened after
        // the flag was reset.
        if (!this.tradeboardOpened && itemCount != 0) {
            reportQuoteListStatistics(StatisticsQuotelistType.TRADEBOARD);
            this.tradeboardOpened = true;
        }
        // Resubscribes the visible rows that onPause stopped, but only when there is a session and
        // rows are laid out.
        if (host.getTradingSession() != null && listView.getLastVisiblePosition() >= 0) {
            subscriptionController.monitorRange(this.listView.getFirstVisiblePosition(), this.listView.getLastVisiblePosition());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before later lifecycle callbacks use it; it receives the
        // handler field as it is at this point.
        this.subscriptionController = new QuoteMonitor(this.handler, this.getComponent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.subscriptionController.destroy();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Fails fast on attach, so every later host call can assume the interface.
        if (!(activity instanceof TradingAccountSource)) {
            throw new ClassCastException("The '" + activity.getClass().getName() + "' activity class must implement the '" + TradingAccountSource.class.getName() + "' interface.");
        }
        host = (TradingAccountSource) activity;
    }

    @Override
    public void onPause() {

        // Set first, so any request arriving during the rest of the pause is deferred.
        this.resumedFlag = Boolean.FALSE;
        this.pendingAction = null;
        int i = 0;
        // Deferred requests from before this pause are dropped; only those made while paused run
        // in the next onResume.
        while (i < pendingActions2.length) {
            this.pendingActions2[i] = null;
            i = i + 1;
        }
        super.onPause();
        // Runs after the parent's onPause and stops live updates while the page is hidden.
        stopSubscriptionUpdates();
        // Reset so the statistics report again when the page is next opened with rows.
        this.tradeboardOpened = false;
    }

    /**
     * Like the other quotesListFor accessors below, this returns the fragment's list view, which
     * is null until the parent builds it.
     */
    public static QuotesListView quotesListForMessages(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForTrend(TradeboardFragment cur) {
        return cur.listView;
    }

    /**
     * Opens the action dialog, the one for the tradeboard action item.
     */
    public static void showTitledDialog(TradeboardFragment cur, String title, String message) {
        cur.showActionDialog(title, message);
    }

    public static QuotesListView quotesListForVisibility(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForSelection(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForDelay(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForScroll(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForRange(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForEndRange(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForStart(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForFirstVisible(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForLastVisible(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForBoolean(TradeboardFragment cur) {
        return cur.listView;
    }

    public static QuotesListView quotesListForItem(TradeboardFragment cur) {
        return cur.listView;
    }

    /**
     * Both load tasks call one of these two helpers from onBeforeRun; each passes true to
     * setProgressVisible.
     */
    public static void refreshAfterAccountLoad(TradeboardFragment cur) {
        cur.setProgressVisible(true);
    }

    public static void refreshAfterInstrumentLoad(TradeboardFragment cur) {
        cur.setProgressVisible(true);
    }

    /**
     * Called after instrument loading; it only hides the empty view.
     */
    public static void refreshSummary(TradeboardFragment cur) {
        cur.hideEmptyView();
    }

    /**
     * Reset menu item: opens the reset dialog, whose confirmation is expected to reach
     * onResetRequested.
     */
    public static void showSettingsDialog(TradeboardFragment cur, String title, String message) {
        cur.showResetDialog(title, message);
    }

    /**
     * Rename menu item: opens the rename dialog with the given title and message.
     */
    public static void showConfirmDialog(TradeboardFragment cur, String title, String message) {
        cur.showRenameDialog(title, message);
    }

    /**
     * Called by the runnable deferred in slot 1.
     */
    public static void forwardInstrumentsLoaded(TradeboardFragment cur, AccountTradingSession session, boolean selOnEmpty) {
        cur.loadInstruments(session, selOnEmpty);
    }

    /**
     * Used by runnables to reach the monitor; it is null before onCreate.
     */
    public static QuoteMonitor getController(TradeboardFragment cur) {
        return cur.subscriptionController;
    }

    /**
     * Returns the show-as item from the latest buildActionItems call, or null if that call did not
     * add the item.
     */
    public static MenuItemModel getMenuAdapter(TradeboardFragment cur) {
        return cur.showAsMenuItem;
    }

    /**
     * Called by the runnable deferred in slot 0.
     */
    public static void forwardAccountUpdate(TradeboardFragment cur, AccountTradingSession session, boolean selOnEmpty) {
        cur.loadAccountInstruments(session, selOnEmpty);
    }

    /**
     * Called by the runnable deferred in slot 2.
     */
    public static void forwardAccountSwitch(TradeboardFragment cur, VeldeFenTradingAccount account) {
        cur.switchTradingAccount(account);
    }

    /**
     * Called by the instrument load task after its results are handled; it passes the orders and
     * positions through unchanged.
     */
    public static void forwardOrderLists(TradeboardFragment cur, List orders, List instruments) {
        cur.refreshOrderLists(orders, instruments);
    }
}
