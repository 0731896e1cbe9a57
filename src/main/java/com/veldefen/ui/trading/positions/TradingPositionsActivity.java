/*
 * Shows the trading positions of the selected account, with an optional side pane for position or
 * order details. onCreate inflates the layout, puts a positions tab fragment in its container and,
 * only when the layout has a detail container, a details fragment beside it; a null detailFragment
 * therefore means single-pane mode throughout. initController then builds an AccountSpinner whose
 * selection, session and login listeners keep the account info view, account button, action-bar
 * tabs and both fragments in step with the current account. Login states become announcements
 * whose id is kept in accountNotificationId, and positions or orders picked in the fragments come
 * back through submitPositionOrder and submitOrder. The tradingController made in onCreate is used
 * by onResume, onPause and getTradingSession.
 */
package com.veldefen.ui.trading.positions;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.apibridge.VeldeFenTradingBridge;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.ui.trading.AccountSpinner;
import com.veldefen.ui.trading.account.AccountsListActivity;
import com.veldefen.ui.trading.account.report.ReportActivity;
import com.veldefen.ui.trading.views.AccountBasicInfoView;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.AccountRecord;
import unnamed.AppFragment;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.BaseTradingSession;
import unnamed.ChartHandler;
import unnamed.ChartOrdersFragment;
import unnamed.ChartOpenRequest;
import unnamed.ChartStyle;
import unnamed.ChartView;
import unnamed.DetailProvider;
import unnamed.DrawableUtils;
import unnamed.LayoutIds;
import unnamed.Lifecycle2;
import unnamed.SessionLoginListener;
import unnamed.MenuItemModel;
import unnamed.Quote2;
import unnamed.QuoteMonitorManager;
import unnamed.Sized;
import unnamed.StringRes;
import unnamed.StyleIds2;
import unnamed.TradeDetailsFragment;
import unnamed.TradingTabsFragment;
import unnamed.TradingSessionListener;
import unnamed.TradingOrderHandler;
import unnamed.TradingOrderUtils;
import unnamed.AccountTradingSession;
import unnamed.TradingSessionProvider;
import unnamed.ViewIds;

/**
 * Serves as host for its fragments: it receives picked positions and orders, supplies the current
 * trading session and connection details, decides expand and collapse requests, and tracks the
 * chart fragments that attach to it.
 */
public class TradingPositionsActivity extends BaseActivity
    implements TradingOrderHandler, TradingSessionProvider, DetailProvider, ExpandableFragment.ExpandCallback, Lifecycle2, ChartFragment.ChartHost, ChartHandler
{
    public AccountBasicInfoView accountInfoView;
    public AccountSpinner tradingController;

    /**
     * Created in both layouts; in two-pane mode it is set to compact and shares the screen with
     * detailFragment.
     */
    public TradingTabsFragment positionsFragment;
    /**
     * Stays null when the layout has no detail container; every use checks for null, and that
     * check chooses between updating the pane and opening a separate screen.
     */
    public TradeDetailsFragment detailFragment;

        /**
         * -1 means no account announcement is shown; it is replaced by the id that
         * findAnnouncementPosition returns and compared in onItemClicked to tell a click on the
         * account announcement from other items.
         */
        public int accountNotificationId = -1;
        /**
         * Filled by attachChartView and searched by findChartFragment when the activity resumes.
         */
        public List<ChartFragment> chartFragments = new ArrayList<ChartFragment>();
    public HoloButton accountButton;
    /**
     * Rebuilt from scratch on each buildMenu call and handed to the action bar as its tabs; it
     * stays null when the user's settings are restricted.
     */
    public List menuItems;

    /**
     * accountInfoCallback is created here, before onCreate, so it exists by the time any listener
     * builds an account row with it.
     */
    public TradingPositionsActivity()
    {
        showsTopBar = false;
        accountInfoCallback = createAccountInfoCallback();
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        setPageTitle("Positions");
        super.onCreate(icicle);

        // When the base activity says not to proceed, no layout, fragments or controller are set
        // up.
        if (canProceed() == false)
            return;

        setContentView(LayoutIds.tradingPositions);

        int dataPanelId = ViewIds.dataPanel;
                ChartStyle chartStyle = getAppInstance().getChartStyle();
                setContentBackground(chartStyle.getLineWidthValue());

                // Both expand states stay null in single-pane mode, so the fragments are created
                // without expand or collapse behaviour.
                ExpandableFragment.ExpandState detailExpand = null;
        ExpandableFragment.ExpandState positionsExpand = null;

                // The button is themed through a ContextThemeWrapper and opens the account list;
                // updateAccountButton decides whether it is placed in the action bar.
                accountButton = new HoloButton(new ContextThemeWrapper(this, StyleIds2.accountButton));
                accountButton.setText(StringRes.accounts);
                accountButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(TradingPositionsActivity.this, AccountsListActivity.class);
                        startActivity(intent);
                    }
                });

        View pv = getPositionsView();

                accountInfoView = (AccountBasicInfoView)findViewById(ViewIds.accountInfo);
                // The username is shown only when the application is not a WhiteLabelApplication.
                accountInfoView.setShowUsername(WhiteLabelApplication.class.isInstance(getApplication())==false);
                accountInfoView.setKeepScreenOn(true);

                // A null detail view marks single-pane mode: detailFragment is not created and the
                // positions container gets no background.
                View dv = getDetailView();
                if (dv != null)
                {
                  // Both expand states use the data panel and the detail container, so either
                  // fragment can expand over the same area.
                  positionsExpand = new ExpandableFragment.ExpandState(false, true, dataPanelId, dv.getId());
                  pv.setBackgroundDrawable(DrawableUtils.createSeriesIcon(chartStyle));
                  dv.setBackgroundDrawable(DrawableUtils.createSeriesIcon(chartStyle));

                  detailExpand = new ExpandableFragment.ExpandState(false, true, dataPanelId, dv.getId());
                  detailFragment =  new TradeDetailsFragment(detailExpand);
                }
                else
                {
                  pv.setBackgroundDrawable(null);
                }

                positionsFragment =	new TradingTabsFragment(positionsExpand);
                // Any earlier fragments are cleared first; replace then swaps out whatever each
                // container still holds instead of stacking a second fragment on it.
                clearFragments();
                FragmentManager mgr = getSupportFragmentManager();
                FragmentTransaction trans = mgr.beginTransaction();
                trans.replace(pv.getId(), positionsFragment);
                if (detailFragment != null)
                {
            // In two-pane mode the positions list is made compact to leave room for the detail
            // pane.
            positionsFragment.setCompact(true);
            trans.replace(dv.getId(), detailFragment);
          }
                // The commit may run after the state was saved; executePendingTransactions applies
                // it at once, so showPositionsFragment can query detailFragment.isHidden on an
                // attached fragment.
                trans.commitAllowingStateLoss();
                mgr.executePendingTransactions();
                showPositionsFragment();
        // The controller is built after the fragments exist, because its listeners push the
        // account into positionsFragment and detailFragment; the first menu is built without the
        // filter action.
        initController();
        buildMenu(false);
    }

    /**
     * Both Lifecycle2 hooks, reset here and refresh below, do nothing in this activity.
     */
    @Override
    public void reset()
    {

    }

    @Override
    public void refresh()
    {
    }

    /**
     * Shows the placeholder and hides the detail fragment; the early return skips the transaction
     * when the fragment is already hidden, and in single-pane mode an empty transaction is
     * committed.
     */
    public final void showPositionsFragment()
    {

               View detail = findViewById(ViewIds.detailPlaceholder);
                 if (detail != null)
                detail.setVisibility(View.VISIBLE);
               if (detailFragment != null && detailFragment.isHidden() == true)
               {
                  return;
                }

        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        if (detailFragment != null)
            trans.hide(detailFragment);
        trans.commitAllowingStateLoss();
    }

    /**
     * With getFilter true, in single-pane mode only, the positions fragment's selected action is
     * added and its tag becomes the action-bar subtitle; the finished list, or null when
     * restricted, replaces the action-bar tabs.
     */
    public final void buildMenu(boolean getFilter)
    {
            menuItems = null;

      if(!getUserSession().getSettings().isRestricted())
      {
            // 3 is only the initial capacity of the list, not a limit on its size.
            menuItems = new ArrayList(3);
            AccountTradingSession si = getTradingSession();
            if (si != null)
            {
                    VeldeFenTradingSettings tradingSettings = si.getTradingSettings();

                        // The full report entry appears only when the session has trading settings
                        // with a non-empty set of full report preferences.
                        if (tradingSettings != null && tradingSettings.getFullReportPreferences() != null &&
                                tradingSettings.getFullReportPreferences().isEmpty() == false)
                    {
                        String name = getString(StringRes.fullReport);
                        MenuItemModel menuItem = new MenuItemModel(name, new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // The click reads the active session again at click time, so the
                                // report opens for the account active then, not the one present
                                // when the menu was built.
                                BaseTradingSession service = getMainService(TradingPositionsActivity.this);
                                AccountTradingSession si = service.getTradingClientOf().getCore().getActiveSession();

                                if (si != null)
                                {
                                    startActivity(ReportActivity.createIntent(si.getAccount()));
                                }
                                else
                                {
                                    // With no active session the user gets a long toast instead of
                                    // the report screen.
                                    Toast toast = Toast.makeText(getBaseContext(), StringRes.noActiveAccount, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                        menuItem.setGroup(name);
                        menuItems.add(menuItem);
                    }
            }

            if (getFilter == true)
            {
                if (detailFragment == null)
                {
                MenuItemModel selectedAction	= positionsFragment.getSelectedAction();

                    if (selectedAction != null)
                      menuItems.add(selectedAction);
                    getActionBarOf(this).setSubtitle(positionsFragment.getFragmentTag());
                }
            }
      }
        ActionBarDelegate actionBar = getActionBarFor(this);
        actionBar.setTabs(menuItems);
    }

    /**
     * start4 and stop both rebuild the menu with the filter action included.
     */
    @Override
    public void start4()
    {
        buildMenu(true);
    }

    @Override
    public void stop()
    {
        buildMenu(true);
    }

    /**
     * Sends a "positions_tab" analytics event whose data is the account type (Live or Demo), the
     * provider name and the trading username of the session's account.
     */
    public void trackAccountView(AccountTradingSession si)
    {
        HashMap<String, String> userData = new HashMap<String, String>();
        userData.put("account_type", si.getAccount().isLiveAccount() ? "Live" : "Demo");
        userData.put("broker", si.getAccount().getProviderName());
                userData.put("account_id", si.getAccount().getTradingUsername());

        getAppInstance();
        AbstractBaseApplication.sendAnalyticsEvent("positions_tab", userData);
    }

    /**
     * Returns the first attached ChartOrdersFragment whose chart view and renderer both exist, or
     * null when there is none; other chart fragment types are skipped.
     */
    public final ChartFragment findChartFragment()
    {
        for (ChartFragment fragment: chartFragments)
        {
            if (fragment instanceof ChartOrdersFragment)
            {
                ChartFragment chartFragment = fragment;
                if (chartFragment.getChartView() != null &&
                        chartFragment.getChartView().getRenderer() != null)
                    return chartFragment;
            }
        }

        return null;
    }

    /**
     * Used by canExpand and canCollapse to hide or show both panes together.
     */
    public final void setViewsVisibility(int visibility)
    {
        getPositionsView().setVisibility(visibility);
        getDetailView().setVisibility(visibility);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The base pause runs first; the controller then refreshes its subscription.
        tradingController.refreshSubscription();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The controller's current account is brought up to date before the session is read, so
        // the info view, login state and analytics below all use the current account.
        tradingController.updateCurrentAccount();
        AccountTradingSession si = tradingController.getCurrentPosition();
        if (si != null)
        {
            VeldeFenTradingBridge bridge = si.getBridge();
            accountInfoView.updateAccountInfo(bridge.getAccountData(), si.getAccount());
            updateLoginState(si.getLoginState(), si);
            trackAccountView(si);
        }

        // Stream monitoring resumes whether or not a session exists.
        getUserSession().getStreamHandler().resumeMonitoring();

                ChartFragment cf = findChartFragment();
        if (cf != null)
                {
                        // The stored "show_instrument_as" preference falls back to a string
                        // resource; the chart gets true only when the value equals "1".
                        String none = getString(StringRes.showInstrumentAsDefault);
                        AccountPreferences prefs = new AccountPreferences(this, getUserSession().getSettings());
                        String value = prefs.getPrefs().getString("show_instrument_as", none);
                        cf.onVisibilityChanged(value.equals("1"));
                }

        updateAccountButton(null);
    }

    /**
     * Shared by every account row the activity builds; clicking a row passes that row's account
     * here, or null for rows built without one.
     */
    public AccountBasicInfoView.AccountClickListener accountInfoCallback;
    private AccountBasicInfoView.AccountClickListener createAccountInfoCallback()
    {
        return new AccountBasicInfoView.AccountClickListener()
        {
            @Override
            public void onAccountClick(VeldeFenTradingAccount account)
            {
                // Only demo accounts and accounts with priority 3 are selected again on click;
                // onItemClicked applies the same rule to the announcement.
                if (account != null && (account.isLiveAccount() == false || account.getPriority() == 3))
                    getController(TradingPositionsActivity.this).selectAccount(account, true);
            }
        };
    }

    /**
     * Builds the listener through which the AccountSpinner reports a displayed, applied or changed
     * account; each callback reaches the activity's fields through the static accessors.
     */
    private AccountSpinner.AccountSelectionListener createAccountListener()
    {
        return new AccountSpinner.AccountSelectionListener()
        {
            @Override
            public void onEntryDisplayed(AccountTradingSession si, boolean fireEvent)
            {
                // The account button is labelled with the account's display name whenever it
                // exists.
                if (getAccountButton(TradingPositionsActivity.this) != null)
                {
                    VeldeFenTradingAccount account = si.getAccount();
                    getAccountButton(TradingPositionsActivity.this).setText(TradingOrderUtils.getAccountDisplayName(account, " "));
                }

                // Tabs and account figures are cleared until onEntryApplied supplies fresh data
                // for the newly shown account.
                getActionBarOf(TradingPositionsActivity.this).setTabs(null);
                getAccountInfoView(TradingPositionsActivity.this).updateAccountInfo(null, null);

                VeldeFenTradingAccount account = si.getAccount();
                getPositionsFragment(TradingPositionsActivity.this).setTradingAccount(account, fireEvent);
                if (getDetailFragment(TradingPositionsActivity.this) != null)
                    getDetailFragment(TradingPositionsActivity.this).updateAccount(account, fireEvent);
                // The detail row reads as the trading username followed by the selected-account
                // text, and has no account attached to it.
                View accountView = getAccountInfoView(TradingPositionsActivity.this).createAccountRow(TradingPositionsActivity.this,
                            si.getAccount().getTradingUsername() + " " + getResources().getString(StringRes.accountSelected), null, accountInfoCallback);
                getAccountInfoView(TradingPositionsActivity.this).setDetailView(accountView);

                showPositions(TradingPositionsActivity.this);
            }

            @Override
            public void onEntryApplied(AccountTradingSession si, boolean fromPosition)
            {
                // Runs once the session is in use: actions are set up from its trading settings,
                // the menu is rebuilt with the filter, and the account figures come from the
                // session's bridge.
                getPositionsFragment(TradingPositionsActivity.this).setupActions(si.getTradingSettings());
                buildMenuOf(TradingPositionsActivity.this, true);
                getAccountInfoView(TradingPositionsActivity.this).updateAccountInfo(si.getBridge().getAccountData(), si.getAccount());
                updateAccountFragmentsFor(TradingPositionsActivity.this, si);
            }

            @Override
            public void onAccountChanged(VeldeFenTradingAccount account)
            {
                // A change of account clears tabs, figures and fragment state before the new
                // status row is built.
                if (getAccountButton(TradingPositionsActivity.this) != null)
                {
                    getAccountButton(TradingPositionsActivity.this).setText(TradingOrderUtils.getAccountDisplayName(account, " "));
                }

                ActionBarDelegate actionBar = getActionBarFor(TradingPositionsActivity.this);
                actionBar.setTabs(null);

                getAccountInfoView(TradingPositionsActivity.this).updateAccountInfo(null, null);
                resetAccountFor(TradingPositionsActivity.this);
                if (account != null)
                {
                    String message = account.getTradingUsername() + " " + getResources().getString(StringRes.disconnected);
                    // The disconnected announcement's id is stored so that a later click on it
                    // reaches onItemClicked and can select the account again.
                    setNotificationId(TradingPositionsActivity.this, findAnnouncementPosition(message, getNotificationId(TradingPositionsActivity.this), false, true));
                    View accountView = getAccountInfoView(TradingPositionsActivity.this).createAccountRow(TradingPositionsActivity.this,
                            account.getTradingUsername(), account, accountInfoCallback);
                    getAccountInfoView(TradingPositionsActivity.this).setDetailView(accountView);
                }
                else
                {
                    // With no account, the row shows the no-account text and has no account for
                    // the click callback.
                    String message = getResources().getString(StringRes.noAccount);
                    View accountView = getAccountInfoView(TradingPositionsActivity.this).createAccountRow(TradingPositionsActivity.this,
                            message, null, accountInfoCallback);
                    getAccountInfoView(TradingPositionsActivity.this).setDetailView(accountView);
                }
            }
        };
    }

    /**
     * Counts accounts from data when given, else from the current account's rank, else 0. Example:
     * data null and no session gives 0, so a WhiteLabelApplication sets a null logo while any
     * other application still shows the button.
     */
    private void updateAccountButton(List data)
    {
        AccountTradingSession si = getTradingSession();
        int accountCount = data != null?data.size():si != null?si.getAccount().getRank():0;
        if (WhiteLabelApplication.class.isInstance(getApplication()) == false || accountCount > 1)
        {
            // -2 for width and height is Android's WRAP_CONTENT value.
            ActionBarDelegate.ActionBarLayoutParams layoutParams = new ActionBarDelegate.ActionBarLayoutParams(-2, -2, 3);
            // Without a session the button keeps its previous text, initially the accounts label.
            if (si != null)
                accountButton.setText(TradingOrderUtils.getAccountDisplayName(si.getAccount(), " "));
            getActionBarOf(this).setCustomViewWithLayout(accountButton, layoutParams);
        }
        else
        {
            setActionBarLogo(null);
        }
    }

    /**
     * Forwards each login event's state, with its session, to updateLoginState.
     */
    private SessionLoginListener createLoginListener()
    {
        return new SessionLoginListener()
        {
            @Override
            public void onLogin(AccountTradingSession si, LoginEvent event)
            {
                handleLoginState(TradingPositionsActivity.this, event.getLoginState(), si);
            }
        };
    }

    /**
     * Builds a WorkspaceInstrument from the instrument, the account, the provider's name and the
     * logger, and lets the stream handler return a matching workspace or create one.
     */
    public static Quote2 createWorkspace(AbstractBaseApplication app, VeldeFenTradingAccount account, InstrumentInformation information)
    {
        String symbol        = account.getProvider().getProviderName();
        QuoteMonitorManager workspace  = app.getCurrentSession().getStreamHandler();
        Sized service = app.getServiceLocator().getLogger();
        WorkspaceInstrument builder = new WorkspaceInstrument(information, account, symbol, service);
        return workspace.getOrCreateWorkspace(builder);
    }

    /**
     * Needs a current session, because its account is read directly; both callers check
     * getTradingSession for null first.
     */
    public final Quote2 createWorkspaceFor(InstrumentInformation information)
    {
        AccountTradingSession si = getTradingSession();
        VeldeFenTradingAccount account = si.getAccount();
        return createWorkspace(getAppInstance(), account, information);
    }

    /**
     * Only account updates and messages act here: account data refreshes the info view, and the
     * message list is passed to updateAccountButton, so its size becomes the account count.
     */
    private TradingSessionListener createPositionListener()
    {
        return new TradingSessionListener()
        {
            @Override
            public void onAccountUpdate(AccountTradingSession si, AccountData data)
            {
                getAccountInfoView(TradingPositionsActivity.this).updateAccountInfo(data, si.getAccount());
            }

            @Override
            public void onPositionsUpdate(AccountTradingSession session, List data)
            {
            }

            @Override
            public void onMessage(AccountTradingSession si, List messages, String type)
            {
                updateAccountButtonFor(TradingPositionsActivity.this, messages);
            }

            @Override
            public void onPositionEvent(AccountTradingSession si, PositionEvent event)
            {
            }

            @Override
            public void onOrdersUpdate(AccountTradingSession session, List data)
            {
            }

            @Override
            public void onOrderEvent(AccountTradingSession session, OrderEvent event)
            {
            }

            @Override
            public void onHistoryUpdate(AccountTradingSession session, List data)
            {
            }

            @Override
            public void onTradesUpdate(AccountTradingSession session, List data)
            {
            }

            @Override
            public void onInstrumentInfo(AccountTradingSession si, InstrumentInformation information)
            {
            }
        };
    }

    /**
     * The request comes from the current session's takeOrder for the given id.
     */
    @Override
    public ChartOpenRequest findSeries(Integer object)
    {
        return getAppInstance().getCurrentSession().takeOrder(object);
    }

    /**
     * Opens the trading default chart for the request; null and false are passed for the remaining
     * options.
     */
    @Override
    public void addSeries(ChartOpenRequest series)
    {
        getAppInstance().openTradingDefaultChart(this, series, null, false);
    }

    /**
     * Returns null for every fragment.
     */
    @Override
    public Integer findIndex(ChartFragment fragment)
    {
        return null;
    }

    /**
     * All three listeners are registered on the new controller before updateAccountButton runs, so
     * no event it raises misses a listener.
     */
    private void initController()
    {
        AbstractBaseApplication appInstance = getAppInstance();
        ChartStyle chartStyle = appInstance.getChartStyle();
        BaseTradingSession mainService = appInstance.getCurrentSession();
        Executor executor = appInstance.getExecutor();
        AccountSpinner.AccountSelectionListener selectionListener = createAccountListener();
        TradingSessionListener tradingListener = createPositionListener();
        SessionLoginListener loginListener = createLoginListener();

        tradingController = new AccountSpinner(this, mainService, executor, chartStyle, selectionListener);
        tradingController.addEventListener(tradingListener);
        tradingController.addLoginListener(loginListener);

        updateAccountButton(null);
    }

    public final View getDetailView()
    {
        return findViewById(ViewIds.detailContainer);
    }

    public final View getPositionsView()
    {
        return findViewById(ViewIds.positionsContainer);
    }

    /**
     * Null when the controller has no current session; callers such as buildMenu,
     * updateAccountButton and submitOrder check for that.
     */
    @Override
    public AccountTradingSession getTradingSession()
    {
        return tradingController.getCurrentPosition();
    }

    // A click on the account status announcement selects that account again
    @Override
    public void onItemClicked(View view, int id)
    {
        if (accountNotificationId == id)
        {
            VeldeFenTradingAccount account = getUserSession().getTradingClientOf().getCore().getActiveAccount();
            if (account != null && (account.isLiveAccount() == false || account.getPriority() == 3))
                tradingController.selectAccount(account, true);
        }
        else
        {
            super.onItemClicked(view, id);
        }
    }

    /**
     * A null position returns to the positions view, any other shows the detail pane. The position
     * is then shown only when a session exists: in the pane in two-pane mode, or on a separate
     * screen opened with the workspace's basic quote otherwise.
     */
    @Override
    public void submitPositionOrder(PositionInfoWrapper position, VeldeFenTradingAccount account, boolean isSelected, AppFragment fragment)
    {
        if (position == null)
        {
            showPositionsFragment();
        }
        else
        {
            showDetailFragment();
        }

        if (position != null && getTradingSession() != null)
        {
            Quote2 workspace = createWorkspaceFor(position.getInstrumentInformation());
            if (detailFragment == null)
            {
                AppNavigation.openPosition(position, this, workspace.getBasicQuote(), isSelected, getUserSession().getTradingClientOf(), false);
            }
            else
            {
                detailFragment.updatePositionInfo(position, isSelected, workspace);
            }
        }
    }

    /**
     * Follows the same rules as submitPositionOrder, for an order instead of a position.
     */
    @Override
    public void submitOrder(Order order, AppFragment fragment)
    {
        if (order == null)
        {
            showPositionsFragment();
        }
        else
        {
            showDetailFragment();
        }

        if (order != null && getTradingSession() != null)
        {
            Quote2 workspace = createWorkspaceFor(order.getInstrumentInformation());
            if (detailFragment == null)
            {
                AppNavigation.openOrder(order, this, workspace.getBasicQuote(), getUserSession().getTradingClientOf());
            }
            else
            {
                detailFragment.updateOrder(order, workspace);
            }
        }
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean isReady()
    {
        return false;
    }

    /**
     * Mirror of showPositionsFragment: hides the placeholder and shows the detail fragment,
     * returning early when it is already visible.
     */
    public final void showDetailFragment()
    {
              View detail = findViewById(ViewIds.detailPlaceholder);
                 if (detail != null)
                detail.setVisibility(View.GONE);
               if (detailFragment != null && detailFragment.isHidden() == false)
               {
                  return;
                }

        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        if (detailFragment != null)
          trans.show(detailFragment);
        trans.commitAllowingStateLoss();
    }

    /**
     * These static accessors let the anonymous listeners read and set the activity's fields
     * through an explicit activity argument.
     */
    public static AccountBasicInfoView getAccountInfoView(TradingPositionsActivity act)
    {
        return act.accountInfoView;
    }

    public static TradeDetailsFragment getDetailFragment(TradingPositionsActivity act)
    {
        return act.detailFragment;
    }

    public static TradingTabsFragment getPositionsFragment(TradingPositionsActivity act)
    {
        return act.positionsFragment;
    }

    @Override
    public void attachChartView(ChartFragment fragment, ChartView view)
    {
        chartFragments.add(fragment);
    }

    public static void showPositions(TradingPositionsActivity act)
    {
        act.showPositionsFragment();
    }

    public static void handleLoginState(TradingPositionsActivity act, LoginState state, AccountTradingSession si)
    {
        act.updateLoginState(state, si);
    }

    public static void buildMenuOf(TradingPositionsActivity act, boolean props)
    {
        act.buildMenu(props);
    }

    public static void updateAccountFragmentsFor(TradingPositionsActivity act, AccountTradingSession si)
    {
        act.updateAccountFragments(si);
    }

    public static void resetAccountFor(TradingPositionsActivity act)
    {
        act.resetAccount();
    }

    public static void updateAccountButtonFor(TradingPositionsActivity act, List data)
    {
         act.updateAccountButton(data);
    }

    public static BaseTradingSession getMainService(TradingPositionsActivity act)
    {
        return act.getUserSession();
    }

    public static ActionBarDelegate getActionBarOf(TradingPositionsActivity act)
    {
        // getActionBarOf and getActionBarFor return the same field.
        return act.actionBar;
    }

    public static ActionBarDelegate getActionBarFor(TradingPositionsActivity tradingPositionsActivity)
    {
        return tradingPositionsActivity.actionBar;
    }

    public static AccountSpinner getController(TradingPositionsActivity act)
    {
        return act.tradingController;
    }

    public static int getNotificationId(TradingPositionsActivity act)
    {
        return act.accountNotificationId;
    }

    public static HoloButton getAccountButton(TradingPositionsActivity act)
    {
        return act.accountButton;
    }

    public static void setNotificationId(TradingPositionsActivity act, int id)
    {
        act.accountNotificationId = id;
    }

    /**
     * Maps the state to a message: DISCONNECTED, LOGIN_FAILED and CONNECTION_FAILED give the
     * disconnected text as a warning, DISCONNECTING gives a plain message, CONNECTED gives the
     * connected text, and any other state leaves stringId at 0.
     */
    private void updateLoginState(LoginState result, AccountTradingSession si)
    {
        int stringId = 0;
        boolean isWarning = false;

        VeldeFenTradingAccount account = si.getAccount();
        switch (result)
        {
            case DISCONNECTED  :
                stringId = StringRes.disconnected;
                isWarning = true;
                break;
            case LOGIN_FAILED :
                stringId = StringRes.disconnected;
                isWarning = true;
                break;
            case CONNECTED:
                stringId = StringRes.connected;
                break;
            case CONNECTION_FAILED:
                stringId = StringRes.disconnected;
                isWarning = true;
                break;
            case DISCONNECTING:
                stringId = StringRes.disconnecting;
                break;
            default:
                break;
        }

        if (result != LoginState.CONNECTED)
        {
            // Since CONNECTED goes to the else branch, only AUTHENTICATED with a shown
            // announcement enters here; the announcement is handled and the fragments get the
            // session.
            if (accountNotificationId != -1 && (result == LoginState.AUTHENTICATED || result == LoginState.CONNECTED))
            {
                handleAnnouncementAt(accountNotificationId);
                updateAccountFragments(si);
            } // On our way to an error state
            else if (stringId != 0)
            {
                String statusMsg = account.getTradingUsername() + " " + getResources().getString(stringId);
                accountNotificationId = findAnnouncementPosition(statusMsg, accountNotificationId, false, isWarning);

                if (stringId == StringRes.disconnected)
                {
                    View accountView = accountInfoView.createAccountRow(this, account.getTradingUsername(), account, accountInfoCallback);
                    accountInfoView.setDetailView(accountView);
                }

                resetAccount();
            }
        }
        else
        {
            String statusMsg = account.getTradingUsername() + " " + getResources().getString(StringRes.connected);
                // A connection posts a success announcement in the same slot, replacing the
                // earlier warning, and passes the session to both fragments.
                accountNotificationId = findAnnouncementPosition(statusMsg, accountNotificationId, true, false);
            updateAccountFragments(si);
        }
    }

    /**
     * Passes the session to the positions fragment and, in two-pane mode, to the detail fragment,
     * both with true as their second argument.
     */
    public final void updateAccountFragments(AccountTradingSession si)
    {
        positionsFragment.setAccountState(si, true);
        if (detailFragment != null)
            detailFragment.updatePosition(si, true);
    }

    /**
     * Clears the positions session, asks the detail pane to refresh, and returns to the positions
     * view so no stale detail stays on screen.
     */
    public final void resetAccount()
    {
        positionsFragment.resetSession(null);
        if (detailFragment != null)
            detailFragment.requestRefreshAll();
        showPositionsFragment();
    }

    /**
     * Single-pane mode refuses expansion; in two-pane mode the answer is always true, and both
     * panes are hidden only when the request comes from one of this activity's two fragments.
     */
    @Override
    public boolean canExpand(Fragment fragment)
    {
        if (detailFragment != null)
        {
            if (detailFragment == fragment || positionsFragment == fragment)
                setViewsVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Mirror of canExpand: returns the same answer and makes both panes visible again.
     */
    @Override
    public boolean canCollapse(Fragment fragment)
    {
        if (detailFragment != null)
        {
            if (detailFragment == fragment || positionsFragment == fragment)
                setViewsVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * The details are the user session's trade connection record.
     */
    @Override
    public AccountRecord getDetails()
    {
        return getUserSession().getTradingClientOf().getTradeConnection();
    }
}
