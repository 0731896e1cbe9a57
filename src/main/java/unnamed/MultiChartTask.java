/*
 * Background task that builds a chart from the first chart definition of a workspace tab and hands
 * it to a subclass. onBeforeRun shows the loading indicator. runInBackground creates the chart,
 * applies stored ratios and the session's cached timestamps, and publishes status 1.
 * onResultPublished routes that status to onChartLoaded. After publishing, the background thread
 * still attaches the tab's filtered study series and panel attributes to the same chart object.
 */
package unnamed;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.HashMap;
import java.util.List;

/**
 * Loads a multi-chart tab
 */
public abstract class MultiChartTask extends AbstractAsyncTask {
    public final Quote2		        symbol;
    public final ChartView dataSource;
    public AbstractBaseApplication application;
    public final ValueSeries request;
    public final ChartStudies dataStore;
    public final BaseTradingSession settings;
    /**
     * Written by runInBackground and read by handleStatus, so it is null until the chart has been
     * created.
     */
    public TradingChartView chart;
    /**
     * Combined with the premium flag to choose the base-user mode passed to createChart.
     */
    public boolean keepLastBar;

    public MultiChartTask(ValueSeries request, AbstractBaseApplication application,
                          final Quote2 currentSymbol, ChartView dataSource, boolean keepLastBar) {
        this.request = request;
        this.symbol = currentSymbol;
        this.dataSource = dataSource;
        this.keepLastBar = keepLastBar;
        this.application = application;
        this.dataStore = application.getChartStudies();
        this.settings = application.getCurrentSession();
    }

    public Quote2 getSymbol() {
        return symbol;
    }


    public abstract void onChartLoaded(TradingChartView chart);

    @Override
    public final String getLogTag() {
        return "Exception while loading the multi chart.";
    }

    @Override
    public final void onBeforeRun() {
        dataSource.showLoadingLater();
    }

    public final void handleStatus(final Integer status) {
        int loadStatus = status.intValue();
        // status 1 is published once the chart has been created
        if (loadStatus == 1) {
            onChartLoaded(chart);
        }
    }

    @Override
    public void onResultPublished(Object result) {
        handleStatus((Integer)result);
    }

    @Override
    public final Void runInBackground(Startable cmd) throws MarketDataException {
        ValueSeries workspaceTab = request;
        List<ChartSeriesDefinition> charts = workspaceTab.getDefinitions();
        // A null or empty definition list leaves chart unset and publishes nothing, so
        // onChartLoaded is never reached.
        if (charts != null && !charts.isEmpty()) {
            // only the first chart is loaded
            ChartSeriesDefinition tabChart = charts.get(0);
            int pnaId = tabChart.getSeriesId();
            boolean basicUser = !settings.getSettings().isPremium();
            // Reduces to basicUser || keepLastBar: non-premium users always get base mode, premium
            // users only with keepLastBar set. For example, premium with keepLastBar false gives
            // false.
            boolean baseUser = basicUser
                    ||
                !basicUser && keepLastBar;
            ChartSeriesState chartParams = new ChartSeriesState();
            chartParams.setInstrument(new ChartSeriesInstrument(symbol.getBasicQuote().getSymbol(), workspaceTab.getExchange(), symbol.getBasicQuote().getMarket(),  null, 5, 5));
            chartParams.setLevel(workspaceTab.getLevel());

            // The chart is built and given ratios and timestamps before status 1 is published, so
            // onChartLoaded receives it with those already set.
            chart = ChartLoadTask.createChart(null, workspaceTab.getLevel(), null,
                workspaceTab.getCount(), -1,
                tabChart, symbol, application, dataSource, baseUser, true);

            SeriesEncoder chartObj = chart.getNewsSource();

            double[] vals = workspaceTab.getValues2();

            // Ratios are optional; without stored values the renderer keeps its own.
            if (vals != null) {
                chart.getRenderer().m0().setRatios(vals);
            }
            // Timestamps come from the session's per-quote data cache, not from the tab.
            DataRange trc = settings.getDataCache(symbol.getBasicQuote());
            long[]	chartData = trc.getTimestamps();
            long[]	seconds = trc.getSecondaryTimestamps();
            chart.setSecondaryTimestamps(seconds);
            chart.setTimestamps(chartData);
            // Status 1 is the only value handleStatus acts on.
            publishResult(1);

            List filterList = workspaceTab.getFilterList();
            if (filterList != null) {
                // When the session needs a reload, the filtered studies are parked on the chart's
                // news source as a PendingStudyRequest instead of being added now.
                if(chart.getSession().isNeedsReload()) {
                    PendingStudyRequest pr = new PendingStudyRequest(pnaId, tabChart, filterList, workspaceTab.getFilterNames());
                    chartObj.setPendingRequest(pr);
                } else {
                    chartObj.addSeriesFiltered(pnaId, tabChart, filterList, workspaceTab.getFilterNames());
                }
            }
            HashMap attribMap = workspaceTab.getAttributes();
            if (attribMap != null) {
                // Panel attributes are applied only when the tab stores them.
                chart.setPanelMap(attribMap);
            }
        }
        return null;
    }
}
