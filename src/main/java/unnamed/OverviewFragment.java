/*
 * Shows a quote list, a chart, a trends view and an optional account info panel, all driven by the
 * host activity's current quote. onCreateView adds the child fragments for whichever containers
 * the layout has. When the account-info feature is listed, it also registers account-data and
 * login-event listeners with the trading client, and onDestroyView passes them back to it. The
 * nullable resumed flag follows the lifecycle, and applyOrDefer either applies a quote at once or
 * keeps it in pendingAction for the next onResume.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.nfta.analysis.AnalysesTrendsView;
import com.veldefen.ui.trading.views.AccountBasicInfoView;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.Arrays;

public class OverviewFragment extends AnalysesTrendsFragment {

    public ChartFragment chartFragment2;
    public QuoteListFragment listFragment;
    public QuoteHost host;
    /**
     * Null until the first onResume after onCreate, which lets onResume detect its first run;
     * afterwards it is true while resumed and false after onPause.
     */
    public Boolean resumed;
    /**
     * Latest quote update deferred by applyOrDefer; each new deferral replaces the previous one,
     * and onPause drops whatever was waiting.
     */
    public Runnable pendingAction;
    public AccountBasicInfoView accountInfoView;
    /**
     * Stored so onDestroyView can hand them back to the trading client; both are set by
     * subscribeAccountUpdates.
     */
    public TradeListenerAdapter accountListener;
    public LoginEventListener loginListener;

    public OverviewFragment(Workspace workspace) {
        super(null, null, workspace);
    }

    @Override
    public String getFragmentTag() {
        return "Overview";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reset so the next onResume counts as the first and loads the host's quote.
        resumed = null;
        final FragmentActivity hostActivity = getActivity();
        // The host activity must implement QuoteHost, because host supplies every quote used here;
        // any other activity fails with ClassCastException before super.onCreate runs.
        if (hostActivity instanceof QuoteHost) {
            host = (QuoteHost) hostActivity;
        } else {
            throw new ClassCastException(hostActivity + " must implement " +
                    QuoteHost.class.getName());
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public ChartFragment getChartFragment() {
        return chartFragment2;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_overview, null, false);
        trendsView = (AnalysesTrendsView) view.findViewById(ViewIds.analysesTrends);
        if (trendsView != null) {
            // The activity is also cast to QuoteListener to receive clicks from the trends view.
            trendsView.setClickListener((QuoteListener) getActivity());
            if (chartArgs != null) {
                trendsView.setSymbol(chartArgs.getGroup());
            }
        }
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        // Each child fragment is created only if the inflated layout has its container, so layouts
        // without a list or chart simply skip it.
        final View listContainer = view.findViewById(ViewIds.quoteListContainer);
        if (listContainer != null) {
            listFragment = new QuoteListFragment();
            ft.replace(listContainer.getId(), listFragment);
        }

        final int chartFragId = ViewIds.chartContainer;
        if (view.findViewById(chartFragId) != null) {
            // Carry the previous chart's renderer over to the new chart fragment
            TradingChartView pendingChart = null;
            if (chartFragment2 != null) {
                final ChartView chartView = chartFragment2.getChartView();
                if (chartView != null) {
                    pendingChart = (TradingChartView) chartView.getRenderer();
                }
            }
            // The new chart fragment starts on the host's current quote and copies this fragment's
            // current visibility.
            chartFragment2 = new ChartFragment(host.getQuote(), workspace);
            chartFragment2.setUserVisible(visible);
            if (pendingChart != null) {
                chartFragment2.setPendingChart(pendingChart);
            }
            ft.replace(chartFragId, chartFragment2);
        }

        // Both branches below use this view, so the layout must contain it.
        accountInfoView =
                (AccountBasicInfoView) view.findViewById(ViewIds.accountInfo);
        // The panel is shown and subscribed only when this feature string appears among the
        // component's instruments; otherwise it is hidden and no listeners are registered.
        final String[] supportedFeatures =
                (String[]) getComponent().getInstruments().toArray(new String[0]);
        final boolean accountInfoViewToBeShown =
                Arrays.asList(supportedFeatures).
                        contains("com.veldefen.account_info_view_in_full_quote");
        if (accountInfoViewToBeShown) {
            accountInfoView.setVisibility(View.VISIBLE);
            // The username is hidden when the application is a WhiteLabelApplication.
            accountInfoView.setShowUsername(!WhiteLabelApplication.class.
                    isInstance(getApp()));
            accountInfoView.setKeepScreenOn(true);
            subscribeAccountUpdates();
        } else {
            accountInfoView.setVisibility(View.GONE);
        }

        // commitAllowingStateLoss lets the child transaction commit even after the activity state
        // has been saved, at the cost of that change being missing from saved state.
        ft.commitAllowingStateLoss();

        view.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        return view;
    }

    /**
     * Registers two listeners for the resolved account and stores each in a field, which also
     * makes onDestroyView's cleanup run.
     */
    public final void subscribeAccountUpdates() {
        getComponent().getTradingClientOf().fetchAccountData(resolveTradingAccount(workspace),
                accountListener = new TradeListenerAdapter() {
                    @Override
                    public void onAccountData(
                            final AccountData accountData) {
                        super.onAccountData(accountData);
                        // The account data is posted through mainHandler before the view is
                        // touched, and the account is resolved again when the post runs.
                        AbstractBaseApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                accountInfoView.updateAccountInfo(accountData,
                                        resolveTradingAccount(workspace));
                            }
                        });
                    }
                });

        getComponent().getTradingClientOf().subscribeEvents(resolveTradingAccount(workspace),
                loginListener = new LoginEventListener() {
                    @Override
                    public void onLoginEvent(final LoginEvent loginEvent) {
                        final LoginState loginState =
                                loginEvent.getLoginState();
                        // Only a failed connection, a disconnection or a failed login replaces the
                        // panel's detail row; every other login state is ignored.
                        if (loginState == LoginState.CONNECTION_FAILED ||
                                loginState == LoginState.DISCONNECTED ||
                                loginState == LoginState.LOGIN_FAILED) {
                            final VeldeFenTradingAccount account =
                                    resolveTradingAccount(workspace);
                            if (account == null) {
                                return;
                            }
                            final AccountBasicInfoView.AccountClickListener
                                    listener =
                                    new AccountBasicInfoView.AccountClickListener() {
                                        @Override
                                        public void onAccountClick(
                                                final VeldeFenTradingAccount veldeFenTradingAccount) {
                                            // Tapping the row refreshes that account's statistics,
                                            // with the activity cast to BaseActivity.
                                            TradingOrderUtils.refreshAccountStatistics(
                                                    (BaseActivity) getActivity(),
                                                    veldeFenTradingAccount, true);
                                        }
                                    };
                            final View detailView = accountInfoView.
                                    createAccountRow(getActivity(),
                                            account.getTradingUsername(),
                                            account, listener);
                            accountInfoView.setDetailView(detailView);
                        }
                    }
                });
    }

    /**
     * Prefers the account carried by the workspace when it is an AccountRecord, falls back to the
     * current trade connection's account, and returns null when neither yields one.
     */
    public final VeldeFenTradingAccount resolveTradingAccount(
            final Workspace workspace) {
        VeldeFenTradingAccount tradingAccount = null;
        if (workspace != null && workspace instanceof AccountRecord) {
            tradingAccount = ((AccountRecord) (workspace)).getTradingAccount();
        }
        if (tradingAccount == null &&
                getComponent().getTradingClientOf().
                        getTradeConnection() != null) {
            tradingAccount =
                    getComponent().getTradingClientOf().getTradeConnection().
                            getTradingAccount();
        }
        return tradingAccount;
    }

    /**
     * The account listeners subscribed with this view are removed with it.
     */
    @Override
    public void onDestroyView() {
        // Runs only after subscribeAccountUpdates has set accountListener: the login listener is
        // passed to subscribeAccount and the account listener to setAccountInfo, both for the
        // account resolved now.
        if (accountListener != null) {
            getComponent().getTradingClientOf().subscribeAccount(resolveTradingAccount(workspace), loginListener);
            getComponent().getTradingClientOf().setAccountInfo(resolveTradingAccount(workspace), accountListener);
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        resumed = false;
        pendingAction = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Read before resumed is overwritten, so firstView is true only on the first resume after
        // onCreate.
        final boolean firstView = resumed == null;
        resumed = true;
        // A deferred quote takes priority over the initial load; with nothing deferred, only the
        // first resume loads the host's quote.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        } else if (firstView) {
            applyChartData(host.getQuote());
        }
        if (trendsView != null && visible) {
            trendsView.setSymbol(host.getQuote());
        }
        // Account info is refreshed from the bridge on every resume; without a trading account
        // there is no session and the info shows its placeholders.
        final AccountTradingSession session =
                getComponent().getTradingClientOf().getAccountSession(
                        resolveTradingAccount(workspace));
        // Runs on every resume, even when the panel is hidden, and resolves the account twice:
        // once to find the session and once for the view.
        accountInfoView.updateAccountInfo(session == null ? null : session.getBridge().getAccountData(),
                resolveTradingAccount(workspace));
    }

    @Override
    public void setUserVisible(final boolean userVisible) {
        super.setUserVisible(userVisible);
        if (trendsView != null) {
            // Posted to the view's queue rather than run inline; hiding clears the trends symbol
            // and showing restores the host's quote.
            trendsView.post(new Runnable() {
                @Override
                public void run() {
                    if (!userVisible) {
                        trendsView.setSymbol(null);
                    } else {
                        trendsView.setSymbol(host.getQuote());
                    }
                }
            });
        }
    }

    /**
     * Treats the null state before the first resume as not resumed, which avoids unboxing null.
     */
    private boolean isResumedState() {
        return resumed != null && resumed;
    }

    /**
     * Example: if this is called with quote q after onCreate but before the first onResume,
     * resumed is null, so q is deferred, and onResume later runs q instead of loading the host's
     * quote.
     */
    public final void applyOrDefer(final Quote2 quote) {
        if (isResumedState()) {
            applyChartData(quote);
        } else {
            // ArgRunnable is given the quote, and its handleArgument casts it back and passes it
            // on to applyChartData.
            pendingAction = new ArgRunnable(quote) {
                @Override
                public void handleArgument(final Object arg) {
                    applyPending((Quote2) arg);
                }

                public void applyPending(final Quote2 quote) {
                    applyChartData(quote);
                }
            };
        }
    }

    /**
     * Sends the quote to each child that exists: the list receives it as a result, the chart loads
     * it once ready, and the trends view gets it only while visible.
     */
    private void applyChartData(final Quote2 quote) {
        if (listFragment != null) {
            listFragment.onResult(quote);
        }
        if (chartFragment2 != null) {
            chartFragment2.loadWhenReady(quote);
        }
        if (trendsView != null && visible) {
            trendsView.setSymbol(quote);
        }
    }
}
