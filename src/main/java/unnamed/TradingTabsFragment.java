/*
 * Builds a tab pager of open positions, orders, history, optional extra pages and a statement
 * page, and routes account, session and reset updates to those tabs. Updates that arrive while the
 * fragment is not resumed are held in pendingRun or pendingSessionRun and replayed in onResume,
 * and onPause drops whatever is held. Pages are inserted and removed through FragmentTabAdapter,
 * and on phones the tab strip turns scrollable once three or more pages exist. buildView must run
 * before any update, because the tab and pager fields are created there.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingSettings;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.views.ViewPager_;

import java.util.List;

public class TradingTabsFragment extends ExpandableFragment{
    /**
     * Created in buildView and null until then.
     */
    public ViewPager_ pager;
    public View tabs;
    public com.veldefen.ui.trading.OpenPositionsFragment accountsTab;
    public OrderListFragment ordersTab;
    public com.veldefen.ui.trading.HistoricalPositionsFragment historyTab;
    public RelatedFragment statementTab;
    /**
     * Set by applySession; isSessionActive reads it to decide whether the statement page is shown.
     */
    public Quote2 currentSession;
    /**
     * True from onResume until onPause or the next buildView; it decides whether updates run now
     * or are deferred.
     */
    public boolean resumed;
    /**
     * Shared by setAccountState, setTradingAccount and resetSession, so only the last of these
     * called before resume is replayed.
     */
    public Runnable pendingRun;
    /**
     * Kept apart from pendingRun so that a deferred session change survives next to a deferred
     * account update.
     */
    public Runnable pendingSessionRun;
    /**
     * Read only when buildView creates the open positions tab, so changing it later does not
     * affect a tab that already exists.
     */
    public boolean compact;

    public TradingTabsFragment() {
        super();
    }

    public TradingTabsFragment(ExpandState expandState) {
        super(expandState);
    }

    @Override
    public final void setExpandState(ExpandState expandState) {
        // A null state hides the action bar instead of being passed on to the superclass.
        if(expandState == null)
            setActionBarVisible(false);
        else
            super.setExpandState(expandState);
    }

    public final void insertPage(int index, AppFragment fragment) {
        final FragmentTabAdapter adapter = (FragmentTabAdapter)pager.getAdapter();
        // insertFragment reports whether the page list changed; the tabs and adapter are refreshed
        // only in that case.
        if (adapter.insertFragment(index, fragment)){
            // Phones with three or more pages switch to scrollable tabs; the mode is never set
            // back to fixed here.
            if (AbstractBaseApplication.isTablet || (adapter.getCount() < 3)) {
            } else {
                ((TabLayout)tabs).setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public final boolean isSessionActive() {
        // Active means a session with a non-blank account id whose instrument type is 3.
        return currentSession != null &&
                !StringUtils3.isBlank(currentSession.getBasicQuote().getAccountId()) &&
                currentSession.getBasicQuote().getInstrumentType() == 3;

    }

    @Override
    public List getItems() {
        return null;
    }

    public void onTabChanged() {
    }

    /**
     * Returns the adapter page at the pager's current index.
     */
    public final AppFragment getCurrentPage() {
        final FragmentTabAdapter adapter = (FragmentTabAdapter)pager.getAdapter();
        return adapter.getItem(pager.getCurrentItem());
    }

    public final boolean isAccountsTabSelected() {
        // This is an identity check against the tab instance created in buildView.
        return accountsTab == getCurrentPage();
    }

    public final boolean isOrdersTabSelected() {
        return ordersTab == getCurrentPage();
    }

    public boolean isCompact() {
        return compact;
    }

    public void setAccountState(final AccountTradingSession sessionManager, final boolean fetchTransactions) {
        if(resumed) {
            updateAccountState(sessionManager, fetchTransactions, null);
        }
        else {
            // The two arguments are carried by the runnable and unboxed again when it runs in
            // onResume.
            pendingRun = new BinaryTaskRunnable(sessionManager, fetchTransactions) {
                @Override
                public void execute(Object p1, Object p2) {
                    // The deferred path passes no completion callback.
                    updateAccountState((AccountTradingSession) p1, (Boolean) p2, null);
                }
            };
        }
    }

    public void setTradingAccount(final VeldeFenTradingAccount account, final boolean fetchTransactions) {
        if(resumed) {
            updateTradingAccount(account, fetchTransactions);
        }
        else {
            pendingRun = new BinaryTaskRunnable(account, fetchTransactions) {
                @Override
                public void execute(Object p1, Object p2) {
                    updateTradingAccount((VeldeFenTradingAccount) p1, (Boolean) p2);
                }
            };
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildView();
    }

    public final RelativeLayout buildView(AppFragment... extraFragments) {
        // New tabs are created below, so updates wait until the next onResume.
        resumed = false;
        final FragmentActivity activity = getActivity();
        final AbstractBaseApplication app = getApp();
        final ChartStyle style = app.getChartStyle();
        final Sized sized = app.getStorageManager();
        pager = new ViewPager_(activity);
        // A view id is taken from sized.size(); the tabs id must be set before the pager's layout
        // rule references it.
        pager.setId(sized.size()); //NOSONAR
        pager.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        statementTab = new RelatedFragment();
        // The statement tab receives the current session even when it is not added as a page.
        statementTab.setInstrument(currentSession);

        accountsTab = new com.veldefen.ui.trading.OpenPositionsFragment();
        accountsTab.setShowCloseButton(true);
        accountsTab.setCompact(compact);
        ordersTab = new OrderListFragment();
        ordersTab.setShowCloseButton(true);
        historyTab = new com.veldefen.ui.trading.HistoricalPositionsFragment();
        final FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        // Fixed page order: positions at index 0, orders at 1, history at 2, then any extras, and
        // the statement page last. With no extras and an active session there are 4 pages, with
        // the statement at index 3.
        adapter.addFragment(accountsTab);
        adapter.addFragment(ordersTab);
        adapter.addFragment(historyTab);
        if(extraFragments != null)
            for(final AppFragment i: extraFragments)
                adapter.addFragment(i);
        // The statement page is added only while a session is active.
        if(isSessionActive())
            adapter.addFragment(statementTab);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        final ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, StyleIds.tabTheme);

        tabs = new TabLayout(themedContext);
        ((TabLayout)tabs).setSelectedTabIndicatorColor(style.getFillColorValue());
        ((TabLayout)tabs).setBackgroundColor(style.getDecimals());
        tabs.setId(sized.size());
        ((TabLayout)tabs).setTabTextColors(style.getHighlightColorValue(), style.getFillColorValue());
        ((TabLayout)tabs).setTabGravity(TabLayout.GRAVITY_FILL);
        // At least three pages are always added above, so on phones this branch picks scrollable
        // mode. The next check does the same on tablets, so the strip always starts scrollable.
        if (AbstractBaseApplication.isTablet || (adapter.getCount() < 3)) {
        } else {
            ((TabLayout)tabs).setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        if (AbstractBaseApplication.isTablet){
            ((TabLayout)tabs).setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        ((TabLayout)tabs).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        ((TabLayout)tabs).setupWithViewPager(pager);
        ViewPager_.applyTabTypeface(((TabLayout)tabs));

        final RelativeLayout view = new RelativeLayout(activity);
        view.setId(sized.size());
        view.setBackgroundColor(style.getDecimals()); //NOSONAR
        final RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Places the pager under the tab strip, filling the rest of the layout.
        bottomParams.addRule(RelativeLayout.BELOW, tabs.getId());

        view.addView(tabs, topParams);
        view.addView(pager, bottomParams);
        view.setBackgroundColor(style.getDecimals()); //NOSONAR
        return view;
    }

    public final void resetSession(final Quote2 i) {
        // Deferral uses pendingRun, replacing any account update that is waiting there.
        if(resumed)
            resetTabs(i);
        else
            pendingRun = new Runnable() {
                @Override public void run() {
                    resetTabs(i);
                }
            };
    }

    public final void setSessionAsync(final Quote2 i) {
        // Deferral uses pendingSessionRun, so a waiting account update is kept.
        if(resumed)
            applySession(i);
        else
            pendingSessionRun = new ArgRunnable<Quote2>(i) {
                @Override public void handleArgument(final Quote2 i) {
                    applySession(i);
                }
            };
    }

    public void updateAccountState(final AccountTradingSession sessionManager, final boolean fetchTransactions, Runnable callback) {
        // The statement tab receives the session for both its account data and its instrument
        // load.
        statementTab.deferAccountUpdate(sessionManager, fetchTransactions);
        statementTab.deferInstrumentLoad(sessionManager, fetchTransactions);
        // All three list tabs receive the same callback, so it may be invoked once per tab.
        accountsTab.setPositionsWhenReady(sessionManager, fetchTransactions, callback);
        ordersTab.setPositionsWhenReady(sessionManager, fetchTransactions, callback);
        historyTab.setPositionsWhenReady(sessionManager, fetchTransactions, callback);
        final FragmentTabAdapter adapter = (FragmentTabAdapter) pager.getAdapter();
        boolean changed;
        // History is put back at index 2 when supported and removed otherwise. For example,
        // positions, orders, history and statement become three pages when removal succeeds.
        if(sessionManager.getTradingSettings().isHistoricalPositionsSupported())
            changed = adapter.insertFragment(2, historyTab);
        else
            changed = adapter.removeFragment(historyTab);
        if(changed) {
            if (AbstractBaseApplication.isTablet || (adapter.getCount() < 3)) {
            } else {
                ((TabLayout)tabs).setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void updateTradingAccount(final VeldeFenTradingAccount tradingAccount, final boolean fetchTransactions) {
        accountsTab.setAccountWhenReady(tradingAccount, fetchTransactions);
        ordersTab.setAccountWhenReady(tradingAccount, fetchTransactions);
        historyTab.setAccountWhenReady(tradingAccount, fetchTransactions);
    }

    public void resetTabs(final Quote2 instrument) {
        accountsTab.resetWhenReady();
        ordersTab.resetWhenReady();
        historyTab.resetWhenReady();
    }

    public void applySession(final Quote2 instrument) {
        currentSession = instrument;
        statementTab.setInstrument(instrument);
        // The page insert or remove is posted to the main handler, so it runs after this method
        // returns; the currency setters below run at once.
        AbstractBaseApplication.mainHandler.post(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         if (isSessionActive()) {
                                                             // Requests index 4, after the three base pages and
                                                             // one extra page.
                                                             insertPage(4, statementTab);
                                                         } else {
                                                             // When the session is inactive, the statement page
                                                             // is removed if present.
                                                             refreshPage(statementTab);
                                                         }
                                                     }
                                                 });
        accountsTab.setCurrencyWhenReady(instrument);
        ordersTab.setCurrencyWhenReady(instrument);
        historyTab.setCurrencyWhenReady(instrument);
    }

    public final void refreshPage(AppFragment base) {
        final FragmentTabAdapter adapter = (FragmentTabAdapter) pager.getAdapter();
        // The adapter is notified only when a page was actually removed.
        if(adapter.removeFragment(base))
            adapter.notifyDataSetChanged();
    }

    public void setDimensionListener(DimensionListener dimensionListener) {
        // Only the positions and orders tabs report counts to the listener.
        accountsTab.setCountListener(dimensionListener);
        ordersTab.setCountListener(dimensionListener);
    }

    public void setCompact(final boolean compact) {
        this.compact = compact;
    }

    /**
     * The close-all item of the open positions tab, taken from that tab's menu by setupActions.
     */
    public MenuItemModel closeAllAction;

    /**
     * The action of the selected tab for the screen's menu: close-all while the open positions
     * tab is selected, otherwise null.
     */
    public MenuItemModel getSelectedAction() {
        // Close-all is offered only while the open positions tab is the current page.
        return isAccountsTabSelected() ? closeAllAction : null;
    }

    /**
     * Takes the open positions tab's close-all item and shows it only when the account's trading
     * settings support closing all positions.
     */
    public void setupActions(VeldeFenTradingSettings settings) {
        // The first menu item of the open positions tab is taken as the close-all action.
        List items = accountsTab.getItems();
        closeAllAction = items.isEmpty() ? null : (MenuItemModel) items.get(0);
        if (closeAllAction != null) {
            // Null settings hide the action.
            closeAllAction.setVisible(settings != null && settings.isCloseAllPositionsSupported());
        }
    }

    public final void refreshAccounts() {
        accountsTab.filterPositions();
    }

    public final void refreshOrders() {
        ordersTab.refreshByFilter();
    }

    @Override
    public void onPause() {
        // Drops deferred work recorded before the pause; updates that arrive after this are held
        // until the next resume.
        resumed = false;
        pendingRun = null;
        pendingSessionRun = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        // The flag is set before replaying, so replayed setters that check it take the direct
        // path.
        super.onResume();
        resumed = true;
        if(pendingRun != null) {
            // Account and reset work runs before the session change.
            pendingRun.run();
            pendingRun = null;
        }
        if(pendingSessionRun != null) {
            pendingSessionRun.run();
            pendingSessionRun = null;
        }
    }

    /**
     * Receives the position and order counts from the two tabs given to setDimensionListener.
     */
    public static interface DimensionListener {
        void onDimensionsChanged(int positions, int orders);
    }
}
