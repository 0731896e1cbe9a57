/*
 * Runs one chart on screen as an abstract fragment. It builds a toolbar and a ChartView, loads an
 * instrument through MainChartLoadTask, and binds the resulting TradingChartView to realtime
 * updates, entitlements, gestures and the trading-analysis panel. A quote reaches the screen along
 * this path: loadWhenReady, showInstrument, startChartLoad, the task's populateChart,
 * onChartLoaded, bindChartData, and finally refreshChart and applyChartSettings. Between onResume
 * and onPause the fragment counts as ready; before then, a requested load is parked in
 * pendingAction. Config flags are gathered in pendingFlags while paused and handled on resume. The
 * hosting activity must implement both ChartHost and ChartHandler.
 */
package com.veldefen.ui.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.NftaAccessController.AccessListener;
import com.veldefen.ui.quotelist.QuoteListFragment.ListVisibilityListener;
import com.veldefen.user.EntitlementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.Line;
import org.achartengine.model.LineAlert;
import org.achartengine.model.LineAlertFibonacci;
import org.achartengine.model.LineFibonacci;

import unnamed.ChartStateRegistry;
import unnamed.AlertMarketInfo;
import unnamed.AlertSyncManager;
import unnamed.AnalysisUtils;
import unnamed.AppFragment;
import unnamed.UserConfigStorage;
import unnamed.AppUtils;
import unnamed.ArrayIds;
import unnamed.BaseTradingSession;
import unnamed.ChartHandler;
import unnamed.ChartInterestTask;
import unnamed.ChartLoadTask;
import unnamed.MainChartLoadTask;
import unnamed.ChartSaver;
import unnamed.ChartSeriesState;
import unnamed.ChartStyle;
import unnamed.ChartTradingController;
import unnamed.ChartView;
import unnamed.FlagSet;
import unnamed.ChartSeriesInstrument;
import unnamed.InstrumentKey;
import unnamed.MonitorAnalysisParams;
import unnamed.NamedValues;
import unnamed.PackedKey;
import unnamed.Product;
import unnamed.Quote2;
import unnamed.QuoteMonitorManager;
import unnamed.ResourceIds4;
import unnamed.SaveChartDataTask;
import unnamed.SeriesLine;
import unnamed.Sized;
import unnamed.StringRes;
import unnamed.StudyEngine;
import unnamed.Tasks;
import unnamed.TradingAnalysisPanel;
import unnamed.TradingChartView;
import unnamed.TrendSubscriptionManager;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ValueRecord;
import unnamed.ViewActionHolder;
import unnamed.ChartOpenRequest;
import unnamed.WorkspaceTagItem;

/**
 * Subclasses supply the renderer handed to the toolbar and a hook that runs after every load. The
 * listener interfaces feed access, entitlement and list-visibility changes into the shown chart.
 */
public abstract class ChartFragment extends AppFragment implements ListVisibilityListener, AccessListener, Product {

    /**
     * Root view built in onCreateView and set to null in onDestroyView. Posted runnables check it
     * for null because they can run after the view is gone.
     */
    public RelativeLayout container;
    /**
     * Built together with container and set to null together with it. The indicator runnables in
     * bindChartData test it for null for the same reason.
     */
    public ToolBarChart toolBar;
    public ChartView chartView;
    /**
     * The attached activity seen as ChartHandler, set in onAttach. It maps this fragment to a
     * chart index and hands back the stored open requests.
     */
    public ChartHandler callbacks;
    /**
     * Ensures a usage event is sent at most once per resume. onPause resets it to false.
     */
    public boolean analyticsSent = false;
    /**
     * The load in flight. A new load, cancelLoad and onDestroyView each call rerun on it first.
     */
    public ChartLoadTask loadTask;
    /**
     * A show request saved by loadWhenReady while the fragment is not ready. onResume runs it once
     * and clears it, and onPause discards it.
     */
    public Runnable pendingAction;
    public Workspace workspace;
    public ChartHost host;
    /**
     * True only between onResume and onPause. loadWhenReady uses it to choose between showing now
     * and deferring.
     */
    public boolean isReady;
    /**
     * Created once by attachGestures. resetChart sets it back to null, so the next bind registers
     * a fresh listener.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * A model handed over before the view exists. onCreateView takes it once, binds it, and skips
     * the host lookup.
     */
    public TradingChartView pendingChart;

    public Integer chartIndex = null;
    /**
     * Whether the trading-analysis panel should show. refreshChart copies it into the model, and
     * isChartReady requires it.
     */
    public boolean chartVisible = false;
    /**
     * Registered with the config store in onCreate and unregistered in onDestroy. onResume reads
     * bits 1024 and 256 and then clears it.
     */
    public FlagSet pendingFlags;
    /**
     * Consulted in onPause only when the save-mode preference equals the first saveChartModes
     * entry.
     */
    public boolean chartModeSaved = false;

    public ChartFragment() {}

    /**
     * isReady is false here, so loadWhenReady always defers the quote into pendingAction, to be
     * shown on the first onResume.
     */
    public ChartFragment(Quote2 quote2, Workspace workspace) {
        isReady = false;
        this.workspace = workspace;
        if (quote2 != null) {
            loadWhenReady(quote2);
        }
    }

    /**
     * The cast truncates rather than rounds. For example, 53 dp at density 1.5 gives 79.5, which
     * becomes 79 px; at density 2.0 it gives 106 px.
     */
    public static int dpToPx(final int dp, final Context ctx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Called again on every bindChartData. The result goes straight to toolBar.bindChart.
     */
    public abstract BaseChartHost createChartRenderer();

    /**
     * Requires the panel to be visible, a bound model, and an analysis renderer that is not dirty.
     * refreshChart fetches analysis only when this holds.
     */
    public boolean isChartReady() {
        return chartVisible && getChartModel() != null && !getChartModel().getTradingAnalysisRenderer().isDirty();
    }

    @Override
    public void onAccessChanged(String symbol, final boolean hasAccess) {
        Runnable r = () -> {
            setUserVisible(hasAccess);

            TradingChartView trMC = getChartModel();
            if (trMC != null) {
                if (hasAccess) {
                    trMC.getTradingAnalysisRenderer().enable();
                } else {
                    trMC.getTradingAnalysisRenderer().disable();
                }
            }

        };

        // The runnable touches views. It therefore runs inline on the main thread and is otherwise
        // posted to the application's main handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            AbstractBaseApplication.mainHandler.post(r);
        }

    }

    public boolean allowWatermark() {
        return true;
    }

    /**
     * Withdraws interest in the chart's data (the false flag mirrors requestDataRefresh's true),
     * clears the selection, and then runs the onChartCleared hook. Without a model it does
     * nothing.
     */
    public final void unloadChart() {
        TradingChartView tmc = getChartModel();
        if (tmc != null) {
            new ChartInterestTask(false, tmc).start(getExecutor());
            tmc.clearSelection();
            onChartCleared();
        }
    }

    /**
     * Called by unloadChart once the chart is withdrawn; stops realtime updates.
     */
    public void onChartCleared() {
        stopRealtime();
    }

    /**
     * Hooks for charts that show a trading account's orders: run when realtime updates start and
     * stop.
     */
    public void registerTrading() {
    }

    public void unregisterTrading() {
    }

    /**
     * Calls rerun on the task and drops the reference, so a second call finds nothing to do.
     */
    public final void cancelLoad() {
        if (loadTask != null) {
            loadTask.rerun();
            loadTask = null;
        }
    }

    /**
     * Dereferences the model without a null check, so a chart must be bound before calling. The
     * same holds for getTickTimestamps and getTimeScale.
     */
    public long[] getBarTimestamps() {
        return getChartModel().getSecondaryTimestamps();
    }

    public long[] getTickTimestamps() {
        return getChartModel().getTimestamps();
    }

    /**
     * The chart index that ChartHandler reports for this fragment. It is null before onAttach, and
     * loadChartFromHost passes it to findSeries as is.
     */
    public Integer getChartId() {
        if (callbacks != null) {
            return callbacks.findIndex(this);
        } else {
            return null;
        }
    }

    public ChartView getChartView() {
        return chartView;
    }

    /**
     * Null until a renderer is attached to chartView. That is why most methods here guard on this
     * value before acting.
     */
    public final TradingChartView getChartModel() {
        return chartView == null ? null : (TradingChartView) chartView.getRenderer();
    }

    /**
     * Null when no chart or instrument is loaded. onEntitlementChanged relies on this to ignore
     * events.
     */
    public WorkspaceInstrument getWorkspaceConfig() {
        Quote2 quote2 = getCurrentInstrument();
        return quote2 == null ? null : quote2.getBasicQuote();
    }

    @Override public void onSymbolsChanged(final String screenId, final List symbols) {

    }

    public Quote2 getCurrentInstrument() {
        TradingChartView tmc = getChartModel();
        return tmc == null ? null : tmc.getChartRequest();
    }

    /**
     * Requires a bound model, since tmc is used without a check.
     */
    public int getTimeScale() {
        TradingChartView tmc = getChartModel();
        return tmc.getTimeScale();
    }

    public ToolBarChart getToolBar() {
        return toolBar;
    }

    public final Workspace getWorkspace() {
        return workspace;
    }

    public final void hideChart() {
        if (chartView != null) {
            chartView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing while the analysis renderer is dirty. Otherwise it syncs panel visibility and,
     * when the chart is ready and the controller supports the quote, either applies settings
     * directly or subscribes to a copy of the quote first.
     */
    public final void refreshChart(final TradingChartView tmc) {
        if (tmc.getTradingAnalysisRenderer().isDirty()) return;

        tmc.setTradingAnalysisVisible(chartVisible);
        if (isChartReady()) {
            TrendSubscriptionManager man = getComponent().getChartController();
            final Quote2 quote2 = tmc.getChartRequest();
            if (man.isSupported(quote2)) {
                // When no profile was applied for the instrument, the settings are applied later,
                // from the stream callback, to a fresh copy of the quote rather than to the
                // original.
                if (!AnalysisUtils.applyProfileForInstrument(quote2, new MonitorAnalysisParams(null, null), getComponent().getSymbolLists())) {

                    // The copy carries the same full key, display name, trading-account key and
                    // attributes as the charted quote, but holds a new WorkspaceInstrument tied to
                    // the global state.
                    final Quote2 trendMonitorQuote = new Quote2(new WorkspaceInstrument(quote2.getBasicQuote().getFullKey(), quote2.getBasicQuote().getDisplayName(), getComponent().getGlobalState()));
                    trendMonitorQuote.getBasicQuote().setTradingAccountKey(quote2.getBasicQuote().getTradingAccountKey());
                    trendMonitorQuote.getBasicQuote().attributes = quote2.getBasicQuote().getAttributes();

                    // Runs when the stream handler posts to this Handler. Returning true marks the
                    // message as handled.
                    final Handler.Callback callback = msg -> {
                        applyChartSettings(trendMonitorQuote, tmc);
                        return true;
                    };

                    // Built without an explicit Looper, so the callback runs on the looper of the
                    // thread calling refreshChart.
                    Handler handler = new Handler(callback);

                    QuoteMonitorManager manager = getComponent().getStreamHandler();
                    // The workspace may be absent, in which case the monitor request carries null.
                    manager.monitorList(Arrays.asList(trendMonitorQuote), handler, getWorkspace() != null ? getWorkspace().getBasicWorkspace() : null);
                } else {
                    applyChartSettings(quote2, tmc);
                }
            }

        }
    }

    @Override
    public void onEntitlementChanged(final String context, final String identifier, final boolean entitled, final EntitlementType type) {
        if (type != EntitlementType.charts) return;
        WorkspaceInstrument workspaceInstrument = getWorkspaceConfig();
        if (workspaceInstrument == null) return;

        if (!workspaceInstrument.getFullKey().equalsIgnoreCase(context + "|" + identifier)) {
            return;
        }
        TradingChartView chart = getChartModel();
        if (chart != null) {
            chart.setDataLoaded(entitled);
        }
    }

    /**
     * False when there is no workspace. Otherwise it reflects whether the basic workspace is
     * customizable.
     */
    public boolean isWorkspaceFlagSet() {
        return workspace == null ? false : workspace.getBasicWorkspace().isCustomizable();
    }

    /**
     * Cancels any running load, then starts a MainChartLoadTask for the quote on the application
     * executor. The task calls back into this fragment through populateChart and onChartReady.
     */
    public void startChartLoad(final Quote2 quote2) {
        AbstractBaseApplication base = getApp();
        base.getChartStudies();
        BaseTradingSession session = base.getCurrentSession();
        final FragmentActivity activity = getActivity();
        final NamedValues langranges = session.getAppConfig().getFormatter().getNamedValues();
        final UserAccount account = getComponent().getSettings();

        if (loadTask != null) loadTask.rerun();

        final boolean flagSet = isWorkspaceFlagSet();
        final boolean overrideTradingCheck = session.getSettings().isRestricted();
        // Trading is allowed unless the session is restricted; a restricted session allows it only
        // for a customizable workspace. Unrestricted gives true, restricted and customizable gives
        // true, and restricted and not customizable gives false.
        final boolean trading = !overrideTradingCheck || (overrideTradingCheck && flagSet);

        ChartSeriesState state = new ChartSeriesState();
        state.setInstrument(new ChartSeriesInstrument(quote2.getBasicQuote().getDisplayName(), quote2.getCurrency(), quote2.getBasicQuote().getDisplayName(), null, 5, 5));

        // hasChartContent dereferences the model, so it is evaluated only when a model already
        // exists; a first load passes false.
        loadTask = new MainChartLoadTask(state, quote2, trading, activity, account, langranges, base, null, null, -1, getChartModel(), getChartModel() == null ? false : hasChartContent(), chartView, false) {
            @Override
            public void populateChart(TradingChartView tr) {
                // Subclasses that refuse watermarks have the loaded chart's watermark removed
                // before it is bound.
                if (!allowWatermark() && tr != null) {
                    tr.setWatermarkPosition(ChartWatermarkPosition.NONE);
                }

                onChartLoaded(tr);
            }

            @Override
            public void onChartReady() {
                // The base behaviour runs first. onChartDisplayed then sends the usage event
                // unless one was already sent.
                super.onChartReady();
                onChartDisplayed();
            }
        };

        loadTask.start(base.getExecutor());
    }

    /**
     * Applies the empty-chart test used throughout this class: no overlay data, a session that is
     * not frozen, and zero elapsed time. Only then does it re-request data.
     */
    public void requestDataIfEmpty() {
        TradingChartView tmc = getChartModel();
        if (tmc != null && !tmc.hasOverlayData() && !tmc.getSession().isFrozen() && tmc.getSession().getElapsed() == 0) {
            requestDataRefresh();
        }
    }

    /**
     * Reached by a double tap. Nothing is sent to the host when no chart is bound.
     */
    public void openChartDetails() {
        ChartOpenRequest entry = buildChartRequest();
        if (entry != null) {
            callbacks.addSeries(entry);
        }
    }

    /**
     * Bundles this fragment's chart index, the model, its quote and the workspace. This request is
     * what the host stores and later returns through findSeries.
     */
    public final ChartOpenRequest buildChartRequest() {

        TradingChartView tmc = getChartModel();
        if (tmc == null) return null;

        return new ChartOpenRequest(getChartId(), tmc, tmc.getChartRequest(), workspace);
    }

    /**
     * A single tap resets the host handler, a double tap opens details and consumes the event, and
     * a scroll resets the chart's range before the default handling.
     */
    public final GestureDetector.SimpleOnGestureListener createGestureListener() {

        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callbacks.reset();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                openChartDetails();
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                // Assumes a bound model. The listener is registered only after bindChartData has
                // attached one.
                getChartModel().resetRange();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };
    }

    /**
     * Called by onChartLoaded after binding and before the analytics and refresh steps.
     */
    public abstract void onChartReady(TradingChartView tmc);

    /**
     * Binding, realtime restart and the toolbar indicator reset happen only while the view exists.
     * Without a view, only the subclass hook, the analytics check and refreshChart run.
     */
    public final void onChartLoaded(TradingChartView model) {

        if (container != null) {
            bindChartData(model);
            restartRealtime();
            toolBar.setPrimaryIndicator(false);
        }

        onChartReady(model);

        // Reports usage only when the chart has at least one overlay item, and sets analyticsSent
        // so that onChartDisplayed does not report again.
        if (!analyticsSent && getChartModel() != null && getChartModel().countOverlayItems() != 0) {
            reportChartUsage();
            analyticsSent = true;
        }

        refreshChart(model);
    }

    public final void refreshHost() {
        callbacks.refresh();
    }

    public void onChartDisplayed() {

        if (!analyticsSent) {
            reportChartUsage();
            analyticsSent = true;
        }
    }

    /**
     * Points the analysis panel at the quote's source, then fetches analysis for each overlay
     * index. A null overlay list fetches index 1, and an empty list fetches nothing.
     */
    public final void applyChartSettings(final Quote2 currentChart, final TradingChartView tmc) {
        tmc.getTradingAnalysisRenderer().setChartSource(currentChart.getSource());

        TradingAnalysisPanel panel = tmc.getTradingAnalysisRenderer();

        List<Integer> instances = tmc.getOverlayList();
        if (instances == null) {
            panel.fetchAnalysis(1, false);
        } else {
            for (Integer i : instances) {
                panel.fetchAnalysis(i, false);
            }
        }
    }

    /**
     * While not ready, each call replaces the previous pendingAction, so only the latest quote is
     * shown on resume.
     */
    public final void loadWhenReady(Quote2 quote2) {
        if (isReady) {
            showInstrument(quote2);
        } else {
            pendingAction = new Tasks.ValueRunnable<Quote2>(quote2) {
                @Override
                public void accept(final Quote2 quote2) {
                    showQuote(quote2);
                }

                public void showQuote(final Quote2 quote2) {
                    showInstrument(quote2);
                }
            };
        }
    }

    public void redrawChart(final TradingChartView tmc) {
        refreshChart(tmc);
    }

    /**
     * Registers interest on the application executor, then restarts realtime subscriptions.
     * Without a model it does nothing.
     */
    public final void requestDataRefresh() {

        final TradingChartView tmc = getChartModel();
        if (tmc != null) {
            new ChartInterestTask(true, tmc).start(getApp().getExecutor());
            restartRealtime();
        }
    }

    /**
     * A null quote resets the chart. A non-null quote makes the view visible and reloads unless
     * the chart already shows this very object with the same name.
     */
    public void showInstrument(final Quote2 quote2) {
        if (quote2 == null) {
            resetChart();
        } else {
            showChartView();

            final String quoteName = TradingChartView.resolveInstrumentName(quote2);
            final String chartName = getChartModel() == null ? null : getChartModel().getInstrument().getName();
            // The quote is compared by identity, and the name case-insensitively. With no model,
            // chartName is null, equalsIgnoreCase returns false, and a load starts.
            if (quote2 != getCurrentInstrument() || !quoteName.equalsIgnoreCase(chartName)) {
                startChartLoad(quote2);
            } else {
                TradingChartView tmc = getChartModel();
                if (tmc != null && !tmc.hasOverlayData() && !tmc.getSession().isFrozen() && tmc.getSession().getElapsed() == 0) {
                    requestDataRefresh();
                }
            }
        }
    }

    /**
     * Not used by WorkspaceTagItem fragments. It persists only the time scale, both through
     * ChartSaver and through the network, keyed by currency and an id. A bound model is required.
     */
    public final void saveChartState() {
        TradingChartView chart = getChartModel();
        FragmentActivity fa = getActivity();
        BaseTradingSession bts = app.getCurrentSession();

        if (!(this instanceof WorkspaceTagItem)) {
            Quote2 quote2 = chart.getChartRequest();
            ChartSaver saver = new ChartSaver(fa, bts.getSettings());
            String id = quote2.getSymbolName();
            InstrumentKey k = quote2.getBasicQuote().getTradingAccountKey();
            if (k != null) {
                // A trading-account chart is keyed by "providerId|username" instead of the symbol
                // name.
                id = k.getProviderId() + "|" + k.getUsername();
            }
            saver.saveTimeScale(quote2.getCurrency(), id, chart.getTimeScale());
            bts.getNetwork().saveTimeScale(quote2.getCurrency(), id, chart.getTimeScale());
        }
    }

    /**
     * Takes snapshots of the display map, the request queue, copied studies, quotes, indicators
     * and history lines, then hands them to SaveChartDataTask on the application executor. A bound
     * model is required.
     */
    public void openChartOptions() {
        TradingChartView chart = getChartModel();
        FragmentActivity fa = getActivity();
        BaseTradingSession bts = app.getCurrentSession();

        Map displayMap = chart.getDisplayMap();
        List requests = bts.getRequestQueue().getRequests();
        HashMap data = bts.getDataExecutor().copyStudies();
        Map quotes = bts.getQuoteCache().getQuotes();
        Map indicators = bts.getIndicatorCache().getIndicators();
        Collection lines = bts.getHistoryLoader().copyLines();
        new SaveChartDataTask(fa, bts, displayMap, chart,
                requests, quotes, indicators, lines, data).start(app.getExecutor());
    }

    /**
     * Sends one "chart" analytics event describing the shown instrument and chart. No event is
     * sent without an instrument. The shapes and annotations counts are always "0".
     */
    public void reportChartUsage() {
        final Quote2 current = getCurrentInstrument();
        if (current == null) return;

        final TradingChartView tmc = getChartModel();
        HashMap<String, String> map = new HashMap<>();
        map.put("instrument", current.getCurrency() + "|" + current.getSymbolName());
        map.put("instrument_name", current.getBasicQuote().getDisplayName());
        map.put("market", AlertMarketInfo.getMarket(current));
        map.put("timescale", Integer.toString(tmc.getTimeScale()));
        map.put("studies", Integer.toString(tmc.getNewsSource().getAllSeries().size()));
        map.put("trendlines", Integer.toString(tmc.countOverlayItems()));
        map.put("overlayed_instruments", Integer.toString(tmc.getDataManager().getSeriesCopy().size()));
        map.put("shapes", "0");
        map.put("annotations", "0");
        map.put("chart_type", tmc.getSymbolLabel());
        getApp().sendAnalyticsEvent("chart", map);
    }

    /**
     * Ignored without a model or while the analysis renderer is dirty, and acts only on an actual
     * change. The refresh runs now if the fragment is resumed, and otherwise is queued for the
     * next resume.
     */
    public void setUserVisible(final boolean isUserVisible) {

        if (getChartModel() == null || getChartModel().getTradingAnalysisRenderer().isDirty()) return;

        if (chartVisible != isUserVisible) {
            chartVisible = isUserVisible;
            TradingChartView tmc;

            if (isResumed()) {
                tmc = getChartModel();
                if (tmc != null) {
                    refreshChart(tmc);
                }
            } else {
                // The queued runnable fetches the model again, because the chart may have changed
                // or been removed by the time it runs.
                postOnResume(new Runnable() {
                    @Override
                    public void run() {
                        TradingChartView tmc = getChartModel();
                        if (tmc != null) {
                            refreshChart(tmc);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets entitlement state, applies the title-legend argument, attaches the renderer, binds the
     * toolbar and attaches gestures. When the host is ready, it also registers three view actions
     * keyed by the price series' tag and value.
     */
    public final void bindChartData(TradingChartView tmc) {
        // Only an explicit Boolean.TRUE counts as entitled; a null answer leaves the chart marked
        // as not loaded.
        final boolean open = Boolean.TRUE == getComponent().getMarketData().getEntitlement(tmc.getWorkspaceConfig(), EntitlementType.charts);
        tmc.setDataLoaded(open);
        refreshChart(tmc);
        // Requires fragment arguments to be set. A missing "showChartTitle" key hides the legend.
        boolean titleVisible = getArguments().getBoolean("showChartTitle", false);
        tmc.getRenderer().setShowLegend(titleVisible);
        chartView.attachRenderer(tmc);
        BaseChartHost bwc = createChartRenderer();
        toolBar.bindChart(bwc, this, tmc.getTimestamps(), tmc);


        attachGestures();
        if (callbacks.isReady()) {
            final PackedKey chartDescriptor = tmc.getPriceSeries().getSource();
            String ctx = chartDescriptor.getTag();
            String id = chartDescriptor.getValue();
            final StudyEngine establish = getComponent().getGlobalState();
            // The first two actions light the toolbar's primary and secondary indicators. The
            // third has an empty body.
            new ViewActionHolder(establish, new Runnable() {
                @Override
                public void run() {
                    if (toolBar != null) {
                        toolBar.setPrimaryIndicator(true);
                    }
                }
            }, chartView, ctx + "^A", id).bindListener();
            new ViewActionHolder(establish, new Runnable() {
                @Override
                public void run() {
                    if (toolBar != null) {
                        toolBar.setSecondaryIndicator(true);
                    }
                }
            }, chartView, ctx + "^B", id).bindListener();
            new ViewActionHolder(establish, new Runnable() {
                @Override
                public void run() {

                }
            }, chartView, ctx + "^L", id).bindListener();
        }
    }

    /**
     * Takes effect only if called before onCreateView, which consumes the value once.
     */
    public void setPendingChart(final TradingChartView pendingChart) {
        this.pendingChart = pendingChart;
    }

    @Override
    public String getFragmentTag() {
        return AbstractBaseApplication.resources.getString(StringRes.chartTitle);
    }

    public void setChartModeSaved(boolean chartModeSaved) {
        this.chartModeSaved = chartModeSaved;
    }

    /**
     * Reports whether the chart holds anything worth saving. Any series, or an available analysis
     * renderer, counts as content. Otherwise the chart can count as empty only when it holds a
     * single empty visible entry at default settings.
     */
    public boolean hasChartContent() {
        TradingChartView tmc = getChartModel();
        boolean emptyTradingAnalysis = tmc.getNewsSource().getAllSeries().isEmpty();
        boolean val = true;
        if (!emptyTradingAnalysis) {
            return true;
        }
        if (tmc.getTradingAnalysisRenderer().isAvailable()) return true;

        Map<?, ?> map = tmc.getVisibleMap();
        // Expects the sole entry's value to be an ArrayList; another list type would fail the
        // cast.
        if (map.size() == 1 && ((ArrayList<?>) map.entrySet().iterator().next().getValue()).isEmpty()) {
            byte scaleType = tmc.getChartLayout().getChartType().getValue();
            ValueRecord range = getApp().getChartStudies().getPlotSettings().findValue(AlertMarketInfo.getMarketKey(tmc.getChartRequest()));
            long case1 = range.getTimestamp();
            Integer barScale = getComponent().getNetwork().getDefaultTimeScale(tmc.getChartRequest().getCurrency());
            // Default settings means the chart type and time scale match the market's plot
            // settings, and any per-currency default time scale equals that same value.
            if (scaleType == range.getCode() && case1 == tmc.getTimeScale() && (barScale == null || barScale.intValue() == case1)) {
                // At default settings, series 0 holding bars counts as content. With no bars, a
                // visible bar count at or under the ChartStateRegistry limit makes the chart count as
                // empty.
                if (tmc.getDataManager().getBarCount() > 0) {
                    return true;
                }

                // For example, with no bars and a limit of 100, 50 visible bars make the chart
                // count as empty, while 150 keep val true.
                if (tmc.getVisibleBarCount() <= ChartStateRegistry.getInstance().getLimit()) {
                    val = false;
                }
            }
        }
        return val;
    }

    public final void showChartView() {
        if (chartView != null) {
            chartView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        int requestId = data.getIntExtra("com.veldefen.request_code", -1);

        switch (requestId) {

            // Handles the alert editor's result. OK updates the selected line's alert. Any other
            // result deletes the line named by "alertId", if that extra is present.
            case 1002:

                Line newLine;
                Line line = getChartModel().getLineSelector().getSelectedLine();
                if (resultCode == Activity.RESULT_OK) {
                    if (line != null) {
                        // Any line that is not a SeriesLine is replaced in the selector by an
                        // alert variant; Fibonacci lines keep their type and series list. Carrying
                        // the l() value over through h() keeps that value on the replacement.
                        if (!(line instanceof SeriesLine)) {

                            if (line instanceof LineFibonacci) {

                                newLine = new LineAlertFibonacci(((LineFibonacci)line).typeFibo,
                                        (LineFibonacci)line, getApp().getChartStudies().getSeriesList());
                            } else {
                                newLine = new LineAlert(line);
                            }

                            newLine.h(line.l());

                            getChartModel().getLineSelector().replaceLine(line, newLine);
                            line = newLine;
                        }
                        final AlertSyncManager lineRenderer = getChartModel().getLineRenderer();
                        // The two branches differ in the id arguments passed to updateAlert. Only
                        // the zero branch passes the "com.veldefen.alert_req_id" extra.
                        if (line.H() == 0) {
                            line.o0(Integer.MIN_VALUE);
                            final ChartStyle config = getApp().getChartStyle();
                            if (line.E() == config.getSizeConfigG()) line.m0(config.getGridTextSize());
                            lineRenderer.updateAlert(line, -1, data.getIntExtra("com.veldefen.alert_req_id", -1));
                        } else {
                            lineRenderer.updateAlert(line, line.H(), -1);
                        }
                        // This update runs after either branch, always with line.H() and -1, and
                        // is followed by a redraw.
                        getChartModel().getLineRenderer().updateAlert(line, line.H(), -1);
                        chartView.requestRedraw();
                    }
                } else {
                    if (data.getIntExtra("alertId", -1) != -1) {
                        getChartModel().getLineSelector().removeLineById(data.getIntExtra("alertId", -1));
                    }
                }

                break;

            // Handles the line picker's result. Cancelled results are ignored.
            case 1004:
                if (resultCode == Activity.RESULT_OK) {

                    // The line chosen in the line picker is the chart's new line, placed by the
                    // next tap, and joins the session's recent lines.
                    final Line chosenLine = (Line) data.getSerializableExtra("com.veldefen.chart.LINE_SERIALIZED");
                    getChartModel().getLineSelector().beginNewLine(chosenLine);

                    BaseTradingSession sessionManager = ((AbstractBaseApplication) getActivity().getApplication()).getCurrentSession();
                    sessionManager.getHistoryLoader().addLine(chosenLine);

                }
                break;
        }
    }

    /**
     * Fails fast with ClassCastException if the activity lacks either interface. host is assigned
     * before the ChartHandler check runs.
     */
    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ChartHost)) {
            throw new ClassCastException("The '" + activity.getClass().getName() + "' activity class must implement the '" + ChartHost.class.getName() + "' interface.");
        }

        host = (ChartHost)activity;
        if (!(activity instanceof ChartHandler)) {
            throw new ClassCastException("The '" + activity.getClass().getName() + "' activity class must implement the '" + ChartHandler.class.getName() + "' interface.");
        }

        callbacks = (ChartHandler)activity;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        // Cleared before super so that nothing started during creation is treated as ready.
        isReady = false;
        super.onCreate(savedInstanceState);
        // Registered with the config store so it collects flags while the fragment exists. It is
        // removed again in onDestroy.
        pendingFlags = new FlagSet();
        AbstractBaseApplication base = getApp();
        base.getConfigStore().addListener(pendingFlags);
    }

    /**
     * Builds the layout: a container, a 53 dp toolbar at the top, the chart below it, and a
     * centred loading view. It registers the chart view with the host, then binds either the
     * pending model or the host's stored chart.
     */
    @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

        final AbstractBaseApplication base = getApp();
        final Sized generator = base.getStorageManager();
        final ChartStyle style = base.getChartStyle();
        final Activity activity = getActivity();

        container = new RelativeLayout(activity);
        container.setBackgroundColor(style.getBackgroundColor());
        // Ids come from successive size() calls. The toolbar's id must be set before addChartView,
        // which places the chart BELOW it.
        container.setId(generator.size());

        toolBar = (ToolBarChart) inflater.inflate(ResourceIds4.toolbarChartLayout, null, false);
        toolBar.setId(generator.size());
        // The toolbar is shown and made interactive only when the host handler is ready.
        int toolBarVisibility = callbacks.isReady() ? View.VISIBLE : View.GONE;
        toolBar.setVisibility(toolBarVisibility);
        toolBar.setInteractive(callbacks.isReady());

        int toolBarHeight = ChartFragment.dpToPx(53, activity);
        RelativeLayout.LayoutParams toolBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight);
        toolBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(toolBar, toolBarParams);

        // Consumes the pending model once, so a recreated view falls back to loadChartFromHost.
        final TradingChartView pending = pendingChart;
        if (pending != null) {
            pendingChart = null;
        }

        chartView = new ChartView(activity, null, toolBar, base.getHandler());
        addChartView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after the chart view, so the loading view is drawn above it.
        container.addView(chartView.getLoadingView(), params);

        host.attachChartView(this, chartView);
        if (pending == null) {
            loadChartFromHost();
        } else {
            bindAndShow(pending);
        }

        // When the host is not ready, it shows a hint toast after layout, and only if the
        // container's x position in the window lies between 0 and its width. For example, with a
        // width of 1080, x 0 shows the toast and x -1080 does not.
        if (!callbacks.isReady()) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    if (container == null) return;

                    int[] loc2 = new int[2];
                    container.getLocationInWindow(loc2);

                    if (loc2[0] >= 0 && loc2[0] <= container.getMeasuredWidth()) {
                        Toast.makeText(getContext(), AbstractBaseApplication.resources.getString(StringRes.chartHint), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return container;
    }

    /**
     * Unregisters the flag listener, removes the gesture listener and releases the analysis
     * renderer's requests. chartView is dereferenced, so onCreateView must have run.
     */
    @Override public final void onDestroy() {
        super.onDestroy();
        getApp().getConfigStore().removeListener(pendingFlags);

        if (chartView.getTouchHandler() != null) {
            chartView.getTouchHandler().removeGestureListener(gestureListener);
        }

        TradingChartView chart = getChartModel();
        if (chart != null) {
            chart.getTradingAnalysisRenderer().releaseRequests();
        }
    }

    /**
     * Drops the view references and detaches the chart view from the host by passing null, then
     * cancels any load. chartView itself is kept, so getChartModel can still return the model
     * afterwards.
     */
    @Override public final void onDestroyView() {
        super.onDestroyView();
        container = null;
        toolBar = null;
        host.attachChartView(this, null);
        cancelLoad();
    }

    @Override public final void onDetach() {
        super.onDetach();
    }

    /**
     * Hiding withdraws a chart only in the empty state; showing one in that state re-requests its
     * data. Charts that hold data are left as they are.
     */
    @Override public final void onHiddenChanged(final boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (isHidden) {
            TradingChartView tmc = getChartModel();
            if (tmc != null && !tmc.hasOverlayData() && !tmc.getSession().isFrozen() && tmc.getSession().getElapsed() == 0) {
                unloadChart();
            }
        } else {
            TradingChartView tmc = getChartModel();
            if (tmc != null && !tmc.hasOverlayData() && !tmc.getSession().isFrozen() && tmc.getSession().getElapsed() == 0) {
                requestDataRefresh();
            }
        }
    }

    /**
     * isReady is cleared and pendingAction dropped first, so a deferred show never runs while
     * paused. The method then saves the chart and, for an empty chart, unloads it.
     */
    @Override public void onPause() {
        isReady = false;
        pendingAction = null;
        super.onPause();
        cancelLoad();
        final BaseTradingSession session = getApp().getCurrentSession();
        final TradingChartView chartModel = getChartModel();
        if (chartModel != null && session != null) {

            // With content: a chart with no toolbar changes is always saved. With changes, the
            // "save_chart_mode" preference decides: the second mode always saves, the first saves
            // only when chartModeSaved is set, and any other value skips saving. Without content,
            // only the time scale is saved.
            if (hasChartContent()) {
                if (toolBar.hasChanges()) {
                    String[] modes = AbstractBaseApplication.resources.getStringArray(ArrayIds.saveChartModes);
                    String chartMode = UserConfigStorage.getPreferences(getContext()).getString("save_chart_mode", modes[1]);
                    if (chartMode.equals(modes[1])) {
                        openChartOptions();
                    } else if (chartMode.equals(modes[0])) {
                        if (chartModeSaved) {
                            openChartOptions();
                        }
                    }
                } else {
                    openChartOptions();
                }
            } else {
                saveChartState();
            }

            if (!chartModel.hasOverlayData() && !chartModel.getSession().isFrozen() && chartModel.getSession().getElapsed() == 0) {
                unloadChart();
            }
        }

        // Releases the analysis renderer and unhooks the session from ChartStateRegistry. onResume
        // hooks the session back up with the model as its listener.
        if (chartModel != null) {
            chartModel.getTradingAnalysisRenderer().release();
            final ChartSeriesState state = chartModel.getSession();
            if (state != null) {
                state.setListener(null);
                ChartStateRegistry.getInstance().removeAlert(state);
            }
        }

        analyticsSent = false;

        getComponent().getMarketData().hasProduct(this);
    }

    /**
     * loadChartFromHost runs before isReady becomes true, so a quote it loads is deferred into
     * pendingAction and shown just below. A resume with nothing deferred only re-requests an empty
     * chart's data.
     */
    @Override public void onResume() {
        loadChartFromHost();

        super.onResume();
        isReady = true;
        if (pendingAction == null) {
            requestDataIfEmpty();
        } else {
            pendingAction.run();
            pendingAction = null;
        }

        // Holds the FlagSet's monitor while reading and clearing it. Clearing in finally discards
        // the flags even if handling them throws.
        synchronized (pendingFlags) {
            try {
                // Bit 1024 reapplies the grid-line preference, which defaults to showing, and
                // redraws.
                if (pendingFlags.intersects(1024)) {
                    TradingChartView tmc = getChartModel();

                    if (tmc != null) {
                        final SharedPreferences preferences = UserWorkspaceStore.getUserPreferences(chartView.getContext(), getComponent().getSettings());
                        boolean shouldRenderGridLines = preferences.getBoolean("show_chart_grid_lines", true);
                        tmc.getRenderer().setShowGrid(shouldRenderGridLines);
                        tmc.notifyChartChanged();
                    }
                }

                // Bit 256 restarts the load for the current instrument.
                if (pendingFlags.intersects(256) && getCurrentInstrument() != null) {
                    startChartLoad(getCurrentInstrument());
                }
            } finally {
                pendingFlags.clear();
            }
        }

        final TradingChartView chartModel = getChartModel();
        if (chartModel != null) {

            // Mirrors onPause: the analysis renderer is detached, and the session is given the
            // model as its listener again and re-added to ChartStateRegistry.
            chartModel.getTradingAnalysisRenderer().detach();

            final ChartSeriesState state = chartModel.getSession();
            if (state != null) {
                state.setListener(chartModel);
                final ChartStateRegistry instance = ChartStateRegistry.getInstance();
                instance.addAlert(state);
            }
        }
    }

    @Override public final void onSaveInstanceState(final Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
    }

    /**
     * Hides the view, withdraws an empty-state chart and detaches the renderer. It clears
     * gestureListener so that the next bind registers a new one.
     */
    public final void resetChart() {
        hideChart();
        TradingChartView tmc = getChartModel();
        if (tmc != null && !tmc.hasOverlayData() && !tmc.getSession().isFrozen() && tmc.getSession().getElapsed() == 0) {
            unloadChart();
        }
        chartView.detachRenderer();
        if (chartView.getTouchHandler() != null) {
            if (gestureListener != null) {
                chartView.getTouchHandler().removeGestureListener(gestureListener);
                gestureListener = null;
            }
        }
    }

    /**
     * Listens for entitlement changes only when there is no workspace or the workspace is the
     * active one. unsubscribeChartUpdates applies the same test so the two stay paired.
     */
    public void subscribeChartUpdates() {
        if (getWorkspace() == null || AppUtils.isActiveWorkspace(getWorkspace(), getComponent())) {
            getComponent().getMarketData().entitlementStore.addListener(this);
        }
    }

    /**
     * Clears and refreshes the trading helper's tasks, then subscribes to entitlements and runs
     * the registerTrading hook. A bound model is required.
     */
    public final void restartRealtime() {
        final ChartTradingController helper = getChartModel().getTradingHelper();
        if (helper != null) {
            helper.clear();
            helper.refreshTasks();
        }
        subscribeChartUpdates();
        registerTrading();
    }

    public void unsubscribeChartUpdates() {
        if (getWorkspace() == null || AppUtils.isActiveWorkspace(getWorkspace(), getComponent())) {
            getComponent().getMarketData().entitlementStore.removeListener(this);
        }
    }

    /**
     * The counterpart of restartRealtime: it unsubscribes the trading helper and the entitlement
     * listener, then runs the unregisterTrading hook. A bound model is required.
     */
    public final void stopRealtime() {
        final ChartTradingController helper = getChartModel().getTradingHelper();
        if (helper != null) {
            helper.unsubscribe();
        }
        unsubscribeChartUpdates();
        unregisterTrading();
    }

    /**
     * Asks the host for the request stored under this fragment's index. If the request has a
     * model, panel visibility is taken from it and it is bound at once. If it has only a quote,
     * the quote goes through loadWhenReady. No request means nothing happens.
     */
    public final void loadChartFromHost() {

        Integer index = getChartId();
        ChartOpenRequest request = callbacks.findSeries(index);

        if (request != null) {
            if (request.getSettings() != null) {
                // The panel is visible only when the stored model's analysis renderer is both
                // enabled and showing.
                chartVisible = request.getSettings().getTradingAnalysisRenderer().isEnabled() && request.getSettings().getTradingAnalysisRenderer().isShowing();
                if (chartVisible) {
                    toolBar.activateAnalysis();
                }
                bindAndShow(request.getSettings());
                onChartDisplayed();
            } else {
                loadWhenReady(request.getQuote());
            }
        }

    }

    /**
     * Switches the model to localized names while the list is visible, then notifies the chart so
     * it redraws.
     */
    @Override public void onVisibilityChanged(boolean isVisible) {
        if (getChartModel() != null) {
            getChartModel().setUseLocalizedNames(isVisible);
            getChartModel().notifyChartChanged();
        }
    }

    /**
     * Does nothing without a touch handler. It is idempotent while gestureListener is set, so
     * repeated binds do not stack listeners.
     */
    public final void attachGestures() {
        if (chartView.getTouchHandler() == null) return;

        if (gestureListener == null) {
            gestureListener = createGestureListener();
            chartView.getTouchHandler().addGestureListener(gestureListener);
        }
    }

    /**
     * Requires container and toolBar to exist, and the toolbar to hold its generated id.
     */
    public final void addChartView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, toolBar.getId());
        container.addView(chartView, params);
    }

    /**
     * Binds the model, then re-requests data if the chart is in the empty state.
     */
    public final void bindAndShow(final TradingChartView tmc) {
        bindChartData(tmc);
        if (!tmc.hasOverlayData() && !tmc.getSession().isFrozen() && tmc.getSession().getElapsed() == 0) {
            requestDataRefresh();
        }
    }

    /**
     * Given the chart view in onCreateView, and null for it in onDestroyView.
     */
    public interface ChartHost {
        void attachChartView(final ChartFragment fragment, final ChartView chartView);
    }

}
