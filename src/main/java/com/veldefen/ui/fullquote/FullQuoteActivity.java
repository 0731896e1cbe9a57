/*
 * Shows one instrument's quote full screen. onCreate gets the quote and workspace back from the
 * current trading session by integer handles, taken from the intent extras or from saved state
 * when present. It then installs a single FrameLayout container and either attaches the chart
 * fragment at once or defers it through pendingRestore until onResume passes it to applyViewState.
 * Quote updates arrive on a main-looper Handler, are filtered by instrument id in onQuoteChanged
 * and passed to every registered observer. The streaming subscription is requested when an
 * observer is added or the activity resumes, and dropped when the last observer leaves.
 * onSaveInstanceState registers fresh handles so recreation can resolve them.
 */
package com.veldefen.ui.fullquote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.ui.nfta.AnalisisDetailActivity;
import com.veldefen.ui.search.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimRes;
import unnamed.AppFragment;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.AsyncRequestDispatcher;
import unnamed.BaseTradingSession;
import unnamed.ChartHandler;
import unnamed.ChartView;
import unnamed.FragmentCallback;
import unnamed.ItemLookup;
import unnamed.MenuItemModel;
import unnamed.Metadata;
import unnamed.PendingRestore;
import unnamed.PreferencesMigration;
import unnamed.Quote2;
import unnamed.FullQuoteFragment;
import unnamed.QuoteListener;
import unnamed.ResourceIds2;
import unnamed.ResultListener;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.SymbolFilter;
import unnamed.TradingChartView;
import unnamed.TradingOrderHandler;
import unnamed.ViewIds;
import unnamed.ChartOpenRequest;

/**
Displays a quote in full screen mode.

@see com.veldefen.ui.chart.ChartFragment
 */
public abstract class FullQuoteActivity extends BaseActivity implements SymbolFilter, FragmentCallback, ChartFragment.ChartHost, TradingOrderHandler, ChartHandler, QuoteListener {

    /**
     * Created by createChartFragment in onCreate and added into the ViewIds.oc container by
     * attachChartFragment. The same instance is added again when a restore in onResume finds no
     * fragments.
     */
    public ExpandableFragment chartFragment;

    /*
     Workspace configuration.
     */
    public Workspace workspace;

    /*
     Current quote for the displayed instrument.
     */
    public Quote2 quote;

    /*
     Trading account passed along with quote subscriptions.
     */
    public VeldeFenTradingAccount tradingAccount;

    /*
     Persisted user preferences.
     */
    public SharedPreferences prefs;

    /*
     Identifier for the current symbol being displayed.
     */
    public String symbolCode;

    /*
     Currently attached chart page.
     */
    public ChartFragment currentChart;

    /*
     Streams quote updates to the observers.
     */
    public AsyncRequestDispatcher quoteSubscriber;

    /**
     * While true, isChartExpanded reports false and onResume leaves pendingRestore unapplied.
     */
    public boolean suspended = false;

    /*
     Listeners receiving quote updates.
     */
    public List observers;

    /**
     * Main-looper handler created in onCreate before quoteSubscriber, which is built with it.
     * Messages with what 1 carry a Quote2 that is routed to onQuoteChanged.
     */
    public Handler handler;

    /*
     Re-attach the chart fragment on resume if no fragment is present.
     */
    public boolean needsFragmentRestore = false;

    /**
     * View state applied by the next onResume when not suspended, then cleared. A request-code-1
     * result also clears it, so returning from that screen does not reapply it.
     */
    public PendingRestore pendingRestore;

    /**
     * When true and the chart is not saved as expanded, onCreate defers the chart instead of
     * attaching it. In this mode every request-code-1 result finishes the activity.
     */
    public abstract boolean isEmbeddedMode();

    /**
     * The returned list must be mutable, because updateMenu inserts the search item at index 0.
     */
    public abstract List buildMenuItems(ChartFragment chartPage);

    /**
     * Called with tag 1 from onResume and addSeries. The expanded flag comes from pendingRestore,
     * or is false from addSeries.
     */
    public abstract void applyViewState(ChartOpenRequest entry, int tag, boolean expanded);

    public abstract ExpandableFragment createChartFragment();

    /**
     * Runs after the workspace is resolved but before setContentView installs the ViewIds.oc
     * container.
     */
    public abstract void initLayout();

    /**
     * Reads the per-instrument flag written by saveChartExpanded. For example, an instrument named
     * ABC uses the key chart_expanded|ABC. A blank name or a suspended state yields false without
     * reading preferences.
     */
    public final boolean isChartExpanded() {
        String name = this.quote.getBasicQuote().getName();
        if (!StringUtils3.isBlank(name) && !this.suspended) {
            return this.prefs.getBoolean("chart_expanded|" + name, false);
        }
        return false;
    }

    /**
     * A blank name skips the write, so such instruments always read back as not expanded. apply()
     * commits in the background.
     */
    public final void saveChartExpanded(boolean expanded) {
        String name = this.quote.getBasicQuote().getName();
        if (!StringUtils3.isBlank(name)) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("chart_expanded|" + name, expanded);
            editor.apply();
        }
    }

    /**
     * NO_HISTORY keeps the search screen off the back stack once it is left. The workspace title
     * is passed as PORTFOLIO_NAME.
     */
    public void openSearch() {
        Intent intent = new Intent(this, GlobalSearchActivity.class);
        intent.putExtra("PORTFOLIO_NAME", this.workspace.getTitle());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivity(intent);
        this.overridePendingTransition(AnimRes.h, 0);
    }

    /**
     * Same launch as openSearch, plus an extra flag marking the search as adding an instrument.
     */
    public void openSearchToAdd() {
        Intent intent = new Intent(this, GlobalSearchActivity.class);
        intent.putExtra("PORTFOLIO_NAME", this.workspace.getTitle());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("com.veldefen.extra_is_search_to_add_instrument", true);
        this.startActivity(intent);
        this.overridePendingTransition(AnimRes.h, 0);
    }

    /**
     * The basic quote also serves as the workspace instrument configuration.
     */
    public WorkspaceInstrument getWorkspaceConfig() {
        return this.quote.getBasicQuote();
    }

    /**
     * Needs the ViewIds.oc container that onCreate installs first. Adding chartFragment while it
     * is already attached would throw, so onResume checks for existing fragments before calling
     * this.
     */
    public final void attachChartFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(ViewIds.oc, this.chartFragment);
        transaction.commit();
        // Runs the add synchronously, so the fragment exists before refreshDisplayOptions rebuilds
        // the action bar.
        fragmentManager.executePendingTransactions();
        this.refreshDisplayOptions();
    }

    /**
     * Rebuilds the action bar tabs from the subclass items, with a search entry placed first.
     */
    public final void updateMenu() {
        List items = this.buildMenuItems(this.currentChart);
        MenuItemModel searchItem = new MenuItemModel(this.getString(StringRes.ue), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("WORKSPACE_NAME", FullQuoteActivity.this.workspace.getTitle());
                intent.putExtra("chart_visible", true);
                intent.putExtra("com.veldefen.hide_add_instruments", true);
                intent.setClass(FullQuoteActivity.contextOf(FullQuoteActivity.this), GlobalSearchActivity.class);
                // The search screen's result comes back through onActivityResult, which takes the
                // overlay branch when the result code is 123.
                FullQuoteActivity.this.startActivityForResult(intent, 123);
                FullQuoteActivity.this.overridePendingTransition(AnimRes.h, 0);
            }
        });
        searchItem.setIconRes(ResourceIds2.G);
        items.add(0, searchItem);
        this.actionBar.setTabs(items);
    }

    private void refreshDisplayOptions() {
        this.actionBar.setDisplayOptions(46);
        SharedPreferences preferences = (new AccountPreferences(this, this.getUserSession().getSettings())).getPrefs();
        // The title shows the base symbol when the account's show_instrument_as preference is "1",
        // and the instrument name otherwise. The default value comes from a string resource.
        boolean showBaseSymbol = preferences.getString("show_instrument_as", this.getString(StringRes.ff)).equals("1");
        this.actionBar.setTitle(showBaseSymbol ? this.quote.getBasicQuote().getBaseSymbol() : this.quote.getBasicQuote().getName());
        this.actionBar.setSubtitle(this.workspace.getTag());
        this.updateMenu();
    }

    public void setChartItems(List items) {
        // Works only when the current chart renders through a TradingChartView. Otherwise the
        // items are ignored.
        if (this.currentChart != null && this.currentChart.getChartView() != null && this.currentChart.getChartView().getRenderer() instanceof TradingChartView) {
            ((TradingChartView) this.currentChart.getChartView().getRenderer()).getLineRenderer().syncAlerts(items, true);
        }

    }

    public void refreshChart() {
        // Same guard as setChartItems. Without a TradingChartView no refresh is scheduled.
        if (this.currentChart != null && this.currentChart.getChartView() != null && this.currentChart.getChartView().getRenderer() instanceof TradingChartView) {
            ((TradingChartView) this.currentChart.getChartView().getRenderer()).getLineRenderer().scheduleRefresh();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 123) {
            // The overlay symbol, provider and name from the search result go to the renderer with
            // the LAST chart field.
            String overlaySymbol = data.getStringExtra("overlay_symbol");
            String overlayProvider = data.getStringExtra("overlay_provider");
            String overlayName = data.getStringExtra("overlay_name");
            if (this.currentChart != null && this.currentChart.getChartView() != null && this.currentChart.getChartView().getRenderer() instanceof TradingChartView) {
                ((TradingChartView) this.currentChart.getChartView().getRenderer()).requestOverlay(overlaySymbol, overlayProvider, overlayName, NDChartField.LAST);
            }
        } else if (requestCode == 1) {
            // Returning from request code 1 consumes any deferred view state.
            this.pendingRestore = null;
            // Result codes 1 and 2 close the screen and save the chart as expanded. Outside
            // embedded mode, code 3 saves it collapsed and re-attaches on resume, code 4 only
            // re-attaches, and any other code does nothing.
            boolean closed = resultCode == 1 || resultCode == 2;
            if (!closed && !this.isEmbeddedMode()) {
                if (resultCode == 3) {
                    this.saveChartExpanded(false);
                    this.needsFragmentRestore = true;
                } else if (resultCode == 4) {
                    this.needsFragmentRestore = true;
                }
            } else {
                if (closed) {
                    this.saveChartExpanded(true);
                }
                this.finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void reset() {
    }

    @Override
    public final boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each failed step (proceed check, extras, session, quote or workspace) finishes the
        // activity and stops the rest of setup.
        if (!this.canProceed()) {
            this.finish();
        } else {
            BaseBundle extras = this.getIntent().getExtras();
            if (extras == null) {
                this.finish();
            } else {
                BaseTradingSession session = this.getAppInstance().getCurrentSession();
                if (session == null) {
                    this.finish();
                } else {
                    // Saved state takes precedence over the intent, because onSaveInstanceState
                    // stores the ids returned when it registers the quote and workspace again.
                    int quoteId = extras.getInt("quote.id");
                    int workspaceId = extras.getInt("workspace.id");
                    if (bundle != null) {
                        if (bundle.containsKey("quote.id")) {
                            quoteId = bundle.getInt("quote.id");
                        }

                        if (bundle.containsKey("workspace.id")) {
                            workspaceId = bundle.getInt("workspace.id");
                        }
                    }

                    // The quote is retrieved through removeHandle. onSaveInstanceState adds it
                    // back with addHandle before the activity can be recreated.
                    this.quote = session.removeHandle(quoteId);
                    if (this.quote == null) {
                        this.finish();
                    } else {
                        String title = "";
                        if (this.quote != null && this.quote.getBasicQuote() != null) {
                            title = this.quote.getBasicQuote().getName();
                        }

                        this.setPageTitle(title);
                        this.pendingRestore = null;
                        // The handler must exist before quoteSubscriber is constructed with it
                        // below.
                        this.createHandler();
                        this.observers = new ArrayList();
                        this.workspace = session.takePendingWorkspace(workspaceId);
                        if (this.workspace == null) {
                            this.finish();
                        } else {
                            this.initLayout();
                            AppNavigation.getInstance().setWorkspace(this.workspace);
                            WorkspaceInstrument instrument = this.quote.getBasicQuote();
                            // The symbol code comes from source field 39 unless that field reads
                            // "N/A".
                            if (this.quote.getSource() != null && !this.quote.getSource().labelOf((short) 39).equals("N/A")) {
                                this.symbolCode = this.quote.getSource().labelOf((short) 39);
                            }

                            // Shorten the symbol code to its eight character base form
                            if (this.symbolCode != null && instrument.getInstrumentType() == 0) {
                                // Applies only to instrument type 0. "FF12345678" drops its first
                                // character and keeps eight: "F1234567". "FXABCDEFG" keeps its
                                // first eight: "FXABCDEF". Codes shorter than 9 or 8 characters
                                // stay unchanged.
                                if (this.symbolCode.startsWith("FF")) {
                                    if (this.symbolCode.length() >= 9) {
                                        this.symbolCode = this.symbolCode.substring(1, 9);
                                    }
                                } else if (this.symbolCode.startsWith("FX") && this.symbolCode.length() >= 8) {
                                    this.symbolCode = this.symbolCode.substring(0, 8);
                                }
                            }

                            // Streaming is enabled here, but refreshSubscription only requests the
                            // quote once an observer is registered.
                            this.quoteSubscriber = new AsyncRequestDispatcher(this.handler, session);
                            this.quoteSubscriber.setStreaming(true);
                            // clearFragments runs before the container with id ViewIds.oc becomes
                            // the content view that attachChartFragment adds into.
                            this.clearFragments();
                            FrameLayout container = new FrameLayout(this);
                            container.setId(ViewIds.oc);
                            this.setContentView(container);
                            this.setContentBackground(AppNavigation.getAppState().getBackgroundColor());
                            // prefs must be assigned before isChartExpanded reads it just below.
                            this.prefs = PreferencesMigration.getPreferences(this, "netdaniafx_", session.getSettings().getUserName(), session.getSettings().getSecondaryText());
                            this.chartFragment = this.createChartFragment();
                            // There are three start paths. A saved expanded chart defers a fresh
                            // tag-1 request with flag FALSE. Embedded mode defers with flag TRUE,
                            // reusing the request stored under tag 1 when recreated. Otherwise the
                            // chart fragment is attached immediately.
                            if (this.isChartExpanded()) {
                                ChartOpenRequest entry = new ChartOpenRequest(1, null, this.quote, this.workspace);
                                this.pendingRestore = new PendingRestore(Boolean.FALSE, entry);
                            } else if (this.isEmbeddedMode()) {
                                ChartOpenRequest entry;
                                if (bundle == null) {
                                    entry = new ChartOpenRequest(1, null, this.quote, this.workspace);
                                } else {
                                    // Reads the request that onSaveInstanceState stored under tag
                                    // 1.
                                    entry = session.takeOrder(1);
                                }

                                this.pendingRestore = new PendingRestore(Boolean.TRUE, entry);
                            } else {
                                this.attachChartFragment();
                            }

                        }
                    }
                }
            }
        }
    }

    private void createHandler() {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    Quote2 updatedQuote = (Quote2) message.obj;
                    // Goes through the static dispatchQuote bridge to reach onQuoteChanged.
                    FullQuoteActivity.dispatchQuote(FullQuoteActivity.this, updatedQuote);
                } else {
                    super.handleMessage(message);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dispatcher is null when onCreate finished early, hence the check.
        if (this.quoteSubscriber != null) {
            this.quoteSubscriber.shutdown();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Registers the quote and workspace with the session and saves the returned ids, which
        // onCreate prefers over the intent extras.
        BaseTradingSession tradingSession = this.getAppInstance().getCurrentSession();
        bundle.putInt("quote.id", tradingSession.addHandle(this.quote));
        bundle.putInt("workspace.id", tradingSession.setPendingWorkspace(this.workspace));
        super.onSaveInstanceState(bundle);
        // The current chart's request is stored under tag 1. When the chart has none, any earlier
        // tag-1 request is taken instead, so a stale one is not restored.
        if (this.currentChart != null) {
            ChartOpenRequest chartRequest = this.currentChart.buildChartRequest();
            if (chartRequest != null) {
                chartRequest.setTag(1);
                tradingSession.storeOrder(chartRequest);
            } else {
                tradingSession.takeOrder(1);
            }
        }

    }

    private Context asContext() {
        return this;
    }

    /**
     * Static accessor the anonymous click listener uses to get this activity as a Context.
     */
    public static Context contextOf(FullQuoteActivity activity) {
        return activity.asContext();
    }

    /**
     * Static bridge from the handler to onQuoteChanged.
     */
    public static void dispatchQuote(FullQuoteActivity activity, Quote2 updatedQuote) {
        activity.onQuoteChanged(updatedQuote);
    }

    @Override
    public void attachChartView(ChartFragment chartFragment, ChartView chartView) {
        // Passes the chart view on as page listener when the container holds a FullQuoteFragment.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(ViewIds.oc);
        if (fragment instanceof FullQuoteFragment) {
            ((FullQuoteFragment) fragment).setPageListener(chartView);
        }
        // Both arguments null detaches the current chart page. Otherwise the page is tracked and
        // the action bar is rebuilt.
        if (chartView == null && chartFragment == null) {
            this.currentChart = null;
        } else {
            this.currentChart = chartFragment;
            this.refreshDisplayOptions();
            this.updateMenu();
        }

    }

    public final void onQuoteChanged(Quote2 updatedQuote) {
        // Updates whose exchange value differs from the displayed instrument's id are ignored.
        if (updatedQuote.getExchange() == this.quote.getBasicQuote().getInstrumentId()) {
            ItemLookup source = updatedQuote.getSource();
            // Fills a missing symbol code from field 39, only when trading is disabled. Only the
            // FF shortening is applied here: "FF12345678" becomes "F1234567".
            if (this.symbolCode == null && !this.getUserSession().getSettings().isTradingEnabled() && updatedQuote.getSource() != null
                    && !source.labelOf((short) 39).equals("N/A")) {
                this.symbolCode = source.labelOf((short) 39);
                if (this.symbolCode != null
                        && this.symbolCode.startsWith("FF")
                        && this.getWorkspaceConfig().getInstrumentType() == 0
                        && this.symbolCode.length() >= 9) {
                    this.symbolCode = this.symbolCode.substring(1, 9);
                }
            }

            if (source != null) {
                // Iterating backwards means a listener that removes itself through matches during
                // onResult does not shift the listeners still to be called.
                for (int i = this.observers.size() - 1; i >= 0; --i) {
                    ResultListener listener = (ResultListener) this.observers.get(i);
                    if (listener != null) {
                        listener.onResult(updatedQuote);
                    }
                }
            }

        }
    }

    @Override
    public void onQuoteUpdate(int first, int second, String firstText, String secondText, String thirdText, long time, Quote2 targetQuote) {
        // Arguments are passed reordered: secondText, thirdText, second, first, firstText, time.
        AnalisisDetailActivity.launch(this, targetQuote, secondText, thirdText, second, first, firstText, time);
    }

    private void stopSubscription() {
        if (this.quoteSubscriber != null) {
            this.quoteSubscriber.unsubscribe();
        }
    }

    @Override
    public final ChartOpenRequest findSeries(Integer integer) {
        // Looks up the chart request stored in the current session under the given tag.
        return getAppInstance().getCurrentSession().takeOrder(integer);
    }

    @Override
    public Integer findIndex(ChartFragment chartFragment) {
        // Every chart page maps to tag 1, the tag used when saving and restoring chart requests.
        return 1;
    }

    @Override
    public boolean matches(ResultListener resultListener) {
        boolean removed = this.observers.remove(resultListener);
        if (this.observers.isEmpty()) {
            this.stopSubscription();
        }

        return removed;
    }

    @Override
    public final boolean isPreferred(ResultListener resultListener) {
        boolean added = this.observers.add(resultListener);
        resultListener.onResult(this.quote);
        this.refreshSubscription();
        return added;
    }

    @Override
    public void onFragmentChanged(Metadata metadata, Fragment fragment) {
        // Opens the news story only when the trading client is not connected for tradingAccount.
        // Otherwise it shows a long toast instead.
        if (!this.getUserSession().getTradingClientOf().isConnected(this.tradingAccount)) {
            AppNavigation.openNewsStory(this, metadata);
        } else {
            Toast.makeText(AppNavigation.getCurrentActivity(), StringRes.p4, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void submitOrder(Order order, AppFragment fragment) {
        // Opens the order screen for the displayed instrument with the session's trading client.
        AppNavigation.openOrder(order, this, this.quote.getBasicQuote(), this.getUserSession().getTradingClientOf());
    }

    @Override
    public void submitPositionOrder(PositionInfoWrapper wrapperObj, VeldeFenTradingAccount veldefenTradingAccount, boolean boolVar, AppFragment fragment) {
        // Opens the position screen for the displayed instrument with the session's trading
        // client. The final argument is always false.
        AppNavigation.openPosition(wrapperObj, this, this.quote.getBasicQuote(), boolVar, this.getUserSession().getTradingClientOf(), false);
    }

    private void refreshSubscription() {
        // Does nothing until at least one observer exists.
        if (this.quoteSubscriber != null && !this.observers.isEmpty()) {
            BaseTradingSession session = this.getUserSession();
            // The condition reduces to trading enabled and a non-default workspace, which uses
            // fetchRequest. Every other case uses setRequest with tradingAccount.
            if (session.getSettings().isTradingEnabled() && (!session.getSettings().isTradingEnabled() || !this.workspace.getBasicWorkspace().isDefault())) {
                this.quoteSubscriber.fetchRequest(this.quote, this.workspace.getBasicWorkspace());
            } else {
                this.quoteSubscriber.setRequest(this.quote, this.workspace.getBasicWorkspace(), this.tradingAccount);
            }

        }
    }

    @Override
    public void onPause() {
        // Clears the global reference while paused. onResume sets it again.
        AppNavigation.setFullQuoteActivity(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Deferred view state is applied once, under tag 1.
        if (this.pendingRestore != null && !this.suspended) {
            this.applyViewState(this.pendingRestore.getEntry(), 1, this.pendingRestore.getExpanded());
            this.pendingRestore = null;
        }

        // Re-attaches only when the fragment manager holds no fragments, since adding
        // chartFragment a second time would fail.
        if (this.needsFragmentRestore) {
            this.needsFragmentRestore = false;
            List fragments = this.getSupportFragmentManager().getFragments();
            if (fragments == null || fragments.size() == 0) {
                this.attachChartFragment();
            }
        }

        this.quote.setHighlighted(true);
        this.updateMenu();
        AppNavigation.setFullQuoteActivity(this);
        // Requests the subscription again on each resume for the observers kept since the pause.
        this.refreshSubscription();
        super.onResume();
    }

    @Override
    public final void refresh() {
        // A refresh closes the screen instead of redrawing it.
        this.finish();
    }

    @Override
    public final void addSeries(ChartOpenRequest entry) {
        // Applies the request immediately under tag 1 with the expanded flag false.
        this.applyViewState(entry, 1, false);
    }
}
