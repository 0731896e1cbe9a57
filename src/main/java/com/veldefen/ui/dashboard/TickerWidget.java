/*
 * Shows a workspace's instruments as a horizontally scrolling ticker on the dashboard, each with a
 * live value and a small line-chart thumbnail. The constructor reads the widget's settings entry
 * and starts an asynchronous WorkspaceQuotesLoader, whose notifyError callback passes the
 * workspace to setWorkspace. setWorkspace builds two parallel lists, tickers of QuoteEntry rows
 * and quotes of Quote2 objects, where index i in both refers to the same instrument. Streaming
 * updates arrive on a main-thread Handler and refresh the matching row, while a Timer re-creates
 * every chart once per refreshInterval seconds. Charts are tracked by quote name so that each new
 * chart replaces and stops the last one, and pause and resume stop and restart the subscription
 * and the timer.
 */
package com.veldefen.ui.dashboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.chart.NDChartType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ChartStateRegistry;
import unnamed.AppEnvironment2;
import unnamed.AppGlobals;
import unnamed.BaseTradingSession;
import unnamed.ChartSeriesDefinition;
import unnamed.ChartSeriesState;
import unnamed.ChartStudies;
import unnamed.ChartView;
import unnamed.ClientDataRef;
import unnamed.NumberFormatting;
import unnamed.Quote2;
import unnamed.QuoteEntry;
import unnamed.QuoteMonitorManager;
import unnamed.ResourceIds4;
import unnamed.SettingsEntry;
import unnamed.ViewIds;
import unnamed.WidgetItem;
import unnamed.WorkspaceList;
import unnamed.WorkspaceModel;
import unnamed.WorkspaceQuotesLoader;

public class TickerWidget extends AbstractWidget {

    public View rootView;
    public RecyclerView recyclerView;
    public TickerAdapter adapter;
    public Runnable positionsTask;
    public Runnable subscriptionsTask;
    public int refreshInterval;
    public Workspace workspace;
    public LinkedList tickers;
    public Handler handler;
    public List charts;
    public LinkedList quotes;
    public int chartPeriod;
    public boolean autoScroll;
    private Timer refreshTimer;
    private final Map chartsByKey = new HashMap();

    public TickerWidget(Activity activity, ViewGroup parent, List<WidgetItem> data) {
        super(activity, parent, data);
        // The first data item names the settings entry this widget uses.
        ClientDataRef dataRef = (ClientDataRef) data.get(0);
        charts = new ArrayList();
        SettingsEntry config = findWorkspaceConfig(dataRef.getName());

        WorkspaceModel workspaceConfig = ((BaseActivity) activity).getAppInstance().getCurrentSession().getAppConfig();
        Workspace workspace = null;
        // The entry's label is used as the workspace key when it is set; otherwise the entry's
        // name is used.
        if (config.getLabel() != null) {
            workspace = workspaceConfig.getItemByKey(config.getLabel());
        } else {
            workspace = workspaceConfig.getItemByKey(config.getName());
        }
        this.loadWorkspace(workspace);
        // rank is read as the refresh interval in seconds, level as the chart period, and the
        // enabled flag turns auto-scroll on.
        this.refreshInterval = config.getRank();
        this.chartPeriod = config.getLevel();
        this.autoScroll = config.isEnabled();
    }

    private void loadWorkspace(Workspace workspace) {

        WorkspaceQuotesLoader loader = new WorkspaceQuotesLoader(this.activity, workspace, AppEnvironment2.getInstance().getLogger(), ((BaseActivity) this.activity).getAppInstance().getCurrentSession()
        ) {

            @Override
            public void notifyError(Exception error, Workspace workspace,
                                    boolean permanent, String err) {

                // This callback is what builds the ticker, using the workspace it receives rather
                // than the field.
                TickerWidget.this.setWorkspace(workspace);
            }

        };

        // Loading runs on the shared executor, not on the calling thread.
        loader.start(AppEnvironment2.getInstance().getExecutor());
    }

    private void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
        // setupViews uses recyclerView, so bindItems must have inflated the layout before this
        // runs.
        this.setupViews();
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View getBodyView() {
        return rootView;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public void bindItems(List data) {
        // The layout is inflated without being attached to parent; getBodyView returns it.
        rootView = inflater.inflate(ResourceIds4.tickerWidget, parent, false);
        recyclerView = rootView.findViewById(ViewIds.tickerList);
    }

    public final void setupViews() {
        // The lists must exist before the adapter wraps tickers and before the subscription
        // requests quotes.
        buildTickerList();

        adapter = new TickerAdapter(this.activity, tickers);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        adapter.setOnItemClickListener(new TickerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                AbstractBaseApplication app = ((BaseActivity) TickerWidget.this.activity).getAppInstance();
                // position is the data index from TickerAdapter. It is also valid for quotes
                // because both lists are built in the same order. Quotes without a source are not
                // opened.
                if (((Quote2) quotes.get(position)).getSource() != null)
                    app.openQuote(workspace, (Quote2) quotes.get(position), activity, false);

            }
        });
        // The handler is created before startSubscription because requestWorkspaces delivers its
        // updates to that handler.
        this.createHandler();
        startSubscription();
        startPeriodicRefresh();
        if (this.autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    public void pause() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // A cancelled Timer cannot schedule again, so it is dropped here and
            // startPeriodicRefresh creates a new one on resume.
            refreshTimer = null;
        }
        stopSubscription();
        for (Iterator iterator = charts.iterator(); iterator.hasNext(); ) {
            TickerChart c = (TickerChart) iterator.next();
            try {
                // A failure stopping one chart is logged, and the loop goes on to the remaining
                // charts.
                c.getDataManager().stop();
            } catch (MarketDataException e) {
                Log.e(TickerWidget.class.getName(), e.getMessage());
            }

        }
    }

    @Override
    public void resume() {
        // Before the workspace has loaded there is nothing to subscribe to. Auto-scroll is not
        // restarted here.
        if (workspace != null) {
            startSubscription();
            startPeriodicRefresh();
        }
    }

    public void startAutoScroll() {

        // A Handler built without a looper uses the calling thread's looper, so this must run on a
        // thread that has one.
        final Handler scrollHandler = new Handler();
        scrollHandler.postDelayed(new Runnable() {
            public void run() {
                // Adjust scroll position
                recyclerView.scrollBy(2, 0);
                // The runnable re-posts itself with no delay, so it scrolls by 2 pixels each time
                // the looper runs it, for as long as that looper runs.
                scrollHandler.postDelayed(this, 0);
            }
        }, 0);
    }

    public final void startPeriodicRefresh() {
        if (refreshTimer != null) {
            // Cancelling any previous timer keeps only one refresh cycle running.
            refreshTimer.cancel();
        }
        Timer timer = new Timer();
        refreshTimer = timer;
        // With a rank of 30, the first run comes after 30000 ms and later runs follow every 30000
        // ms. Timer.schedule rejects a period of zero or less.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                for (int i = 0; i < tickers.size(); i++) {
                    final QuoteEntry item = (QuoteEntry) tickers.get(i);
                    final int index = i;
                    // The timer thread only posts work, and each chart is built on the UI thread.
                    // The entry's color is read when that runnable runs, not when it is posted.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            createChart((Quote2) quotes.get(index), item.getChangeColor());
                        }
                    });
                }
            }
        }, this.refreshInterval * 1000, this.refreshInterval * 1000);
    }

    /**
     * The shared LINE_CHART definition gets its color overwritten on every call. The thumbnail is
     * rendered at once if the chart already has series, otherwise when it reports ready after
     * connecting. The latest chart per quote is kept in charts so pause can stop its data manager.
     */
    public final void createChart(final Quote2 quote, int color) {
        AbstractBaseApplication application = ((BaseActivity) this.activity).getAppInstance();
        ChartStudies studies = application.getChartStudies();
        ChartSeriesDefinition s = studies.findChartByType(NDChartType.LINE_CHART);
        s.getSource().setValue(color);
        ChartView chartView = new ChartView(this.activity, null, null, application.getMessageHandler());
        TickerChart chart = null;
        try {
            // The alert is looked up by the quote's currency, and a new ChartSeriesState(false) is
            // used when none is registered.
            ChartSeriesState alert = ChartStateRegistry.getInstance().findAlertByName(quote.getCurrency());
            if (alert == null)
                alert = new ChartSeriesState(false);
            // Argument order matters here: refreshInterval goes in as the chart period and
            // chartPeriod goes in as procs.
            chart = TickerChart.createTickerChart(alert, this.refreshInterval, this.chartPeriod, s, quote, application, chartView, false);
            chartView.attachRenderer(chart);
        } catch (MarketDataException e) {
            e.printStackTrace();
            // A failed build returns before the chart is tracked, so any earlier chart for this
            // quote stays in place.
            return;
        }

        if (chart.getChartLayout().getPriceSeries().size() > 0) {
            this.updateThumbnail(chart, quote);
        } else {

            final TickerChart readyChart = chart;
            chart.setOnReadyListener(new TickerChart.OnChartReadyListener() {
                @Override
                public void onReady() {
                    updateThumbnail(readyChart, quote);
                }
            });
        }
        // put returns the chart this one replaces, keyed by the same name that the ticker rows use
        // as their key.
        TickerChart previous = (TickerChart) chartsByKey.put(quote.getBasicQuote().getName(), chart);
        if (previous != null) {
            charts.remove(previous);
            try {
                previous.getDataManager().stop();
            } catch (MarketDataException e) {
                Log.e(TickerWidget.class.getName(), e.getMessage());
            }
        }
        charts.add(chart);

    }

    public final void updateThumbnail(TickerChart chart, Quote2 quote) {
        // The thumbnail is 80 by 45 pixels, each scaled by the screen density.
        Bitmap thumbnail = chart.getLegend().renderBitmap((int) (80 * com.veldefen.ui.AbstractBaseApplication.density), (int) (45 * com.veldefen.ui.AbstractBaseApplication.density), false, new int[]{0,
                0, (int) (0 * AppGlobals.density), (int) (0 * AppGlobals.density)});
        for (int i = 0; i < this.tickers.size(); i++) {
            QuoteEntry entry = (QuoteEntry) this.tickers.get(i);
            if (entry.getKey().equals(quote.getBasicQuote().getName())) {
                // Every entry with a matching key gets the bitmap. It appears on screen at the
                // next rebind, such as the one updateQuote triggers through setItems.
                entry.setIcon(thumbnail);
            }
        }
    }

    public void startSubscription() {
        positionsTask = (new Runnable() {

            public void run() {
                QuoteMonitorManager oMonitorManager;
                BaseTradingSession session = ((BaseActivity) TickerWidget.this.activity).getAppInstance().getCurrentSession();
                // The request is skipped when there is no session or no stream handler.
                if (session != null && (oMonitorManager = session.getStreamHandler()) != null) {
                    oMonitorManager.requestWorkspaces(handler, workspace.getBasicWorkspace(), quotes);
                }
            }
        });
        // Runs at once on the calling thread; the Runnable is also kept in positionsTask.
        positionsTask.run();
        if (this.quotes != null) {
            for (Iterator i = this.quotes.iterator(); i.hasNext(); ) {
                Quote2 q = (Quote2) i.next();
                ChartSeriesState chartAlert = ChartStateRegistry.getInstance().findAlertByName(
                        q.getCurrency());
                if (chartAlert != null) {
                    // Each alert found for a quote's currency has its listener cleared and is then
                    // added to the registry again.
                    chartAlert.setListener(null);
                    ChartStateRegistry.getInstance().addAlert(chartAlert);
                }
            }
        }
    }

    public void stopSubscription() {

        this.subscriptionsTask = new Runnable() {

            public void run() {
                QuoteMonitorManager monitoringManager = ((BaseActivity) TickerWidget.this.activity).getAppInstance().getCurrentSession().getStreamHandler();
                if (monitoringManager != null) {
                    if (quotes != null) {
                        Set set = new HashSet(quotes.size());

                        for (Iterator i = quotes.iterator(); i.hasNext(); ) {
                            Quote2 item = (Quote2) i.next();
                            // Monitoring is stopped by each quote's full key. The keys are
                            // collected into a set, so a duplicate key is sent only once.
                            set.add(item.getBasicQuote().getFullKey());
                        }
                        monitoringManager.stopMonitoringSet(handler, set);
                    }
                }
            }
        };

        this.subscriptionsTask.run();

        if (this.quotes != null) {
            for (Iterator i = this.quotes.iterator(); i.hasNext(); ) {
                Quote2 q = (Quote2) i.next();
                ChartSeriesState chartAlert = ChartStateRegistry.getInstance().findAlertByName(q.getCurrency());
                if (chartAlert != null) {

                    // Alerts found by currency are removed from the registry, which reverses what
                    // startSubscription adds.
                    ChartStateRegistry.getInstance().removeAlert(chartAlert);
                }
            }
        }
    }

    public final void createHandler() {

        // The handler is bound to the main looper, so updateQuote and the adapter refresh always
        // run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // Only messages whose what field is 1 carry a Quote2; all others go to the default
                // handling.
                if (msg.what == 1) {
                    Quote2 quote = ((Quote2) (msg.obj));
                    updateQuote(quote);
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    public final void updateQuote(Quote2 quote) {

        for (int i = 0; i < this.tickers.size(); i++) {
            QuoteEntry entry = (QuoteEntry) this.tickers.get(i);
            if (entry.getKey().equals(quote.getBasicQuote().getName())) {
                // An entry with no value yet starts from color 0 for the comparison below.
                int oldColor = 0;
                if (entry.getValue() != null) {
                    oldColor = entry.getChangeColor();
                }
                if (quote.getSource() != null) {

                    String currentValue = quote.getSource().labelOf((short) 14);

                    try {
                        double value = Double.parseDouble(currentValue);

                        NumberFormat decimalFormat = new DecimalFormat("#.##");
                        // With the pattern alone, 12.3456 would format as 12.35.
                        // NumberFormatting.configure may then adjust the format for this value
                        // before it is used.
                        NumberFormatting.configure(value, decimalFormat);

                        entry.setValue(decimalFormat.format(value));
                    } catch (Exception ex) {
                        // Any parse failure, including a null label, stores the raw label text
                        // instead.
                        entry.setValue(currentValue);
                    }

                    entry.setSubtitle(quote.getSource().labelOf((short) 15));
                    entry.setTitle(quote.getSource().labelOf((short) 106));

                    // A chart is rebuilt when the row has no thumbnail yet or when its change
                    // color differs from before, since the chart's line color comes from that
                    // color.
                    if (entry.getIcon() == null) {
                        this.createChart(quote, entry.getChangeColor());
                    } else {
                        if (oldColor != entry.getChangeColor()) {
                            this.createChart(quote, entry.getChangeColor());
                        }
                    }
                }
            }
        }
        // Rebinding the whole list pushes the new values to the screen, along with any thumbnails
        // set since the last update.
        adapter.setItems(tickers);

    }


    public final void buildTickerList() {
        // Both lists are replaced rather than cleared, and they are filled in the same order so
        // that one index serves both.
        WorkspaceList instrumentList = this.workspace.getEntries().getMainList();
        quotes = new LinkedList();
        tickers = new LinkedList();

        for (int i = 0; i < instrumentList.getSize(); i++) {
            WorkspaceInstrument instrument = ((WorkspaceInstrument) instrumentList.getItem(i));
            tickers.add(new QuoteEntry(instrument.getName()));
            quotes.add(new Quote2(instrument));
        }
    }


    /**
     * Returns the first session-state entry whose name matches exactly, or null when none matches.
     */
    public final SettingsEntry findWorkspaceConfig(String name) {
        List list = ((BaseActivity) this.activity).getAppInstance().getCurrentSession().getAppConfig().getContext()
                .getSessionState().getItems();
        for (int i = 0; i < list.size(); i++) {
            if (((SettingsEntry) list.get(i)).getName().equals(name)) {
                return (SettingsEntry) list.get(i);

            }
        }
        return null;

    }


}
