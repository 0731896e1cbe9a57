package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of ChartDataCache: the feed client (looked up by MarketDataManager under the key) of
 * the chart data for one key, with the data range and the latest series state it serves and the
 * instruments opened on it. A chart that starts monitoring (ChartData.open) has its history
 * requested through the range's subscriptions (ChartDataRequest, the app's chart requests); the
 * bars that come back are merged into the request's local series and handed to every chart
 * waiting on that request, a request the server refuses tells them the data is not available.
 * Requests for the same symbol and time scale share one server request (DataRequestManager). A
 * chart window (ChartWindowDataHandler) is requested the same way, as the historical chart its
 * window describes, and gets its bars or no data back.
 */
public class ChartCacheEntry implements TradeEventHandler2, ItemListener {
    public final String key;
    public final DataRange range;
    public volatile ChartSeriesState series;
    public final List<ChartSeriesInstrument> instruments = new ArrayList<ChartSeriesInstrument>();
    public final DataRequestManager requests = new DataRequestManager();
    public final Map<Integer, SnapshotChartWindowRequest> windowRequests = new HashMap<Integer, SnapshotChartWindowRequest>();

    public ChartCacheEntry(String key, DataRange range, ChartSeriesState series) {
        this.key = key;
        this.range = range;
        this.series = series;
    }

    public void updateSeries(ChartSeriesState series) {
        this.series = series;
    }

    public void addInstrument(ChartSeriesInstrument instrument) {
        synchronized (instruments) {
            if (!instruments.contains(instrument)) {
                instruments.add(instrument);
            }
        }
    }

    public ChartSeriesInstrument findInstrument(String symbol) {
        synchronized (instruments) {
            for (ChartSeriesInstrument instrument : instruments) {
                if (instrument.getSymbol().equals(symbol)) {
                    return instrument;
                }
            }
        }
        return null;
    }

    public void refresh() {
        ChartSeriesState s = this.series;
        if (s != null && s.getListener() != null) {
            s.getListener().onRefresh();
        }
    }

    /** An instrument's price monitor stops (InstrumentData.close): its chart monitor is cancelled. */
    @Override
    public void onOrderUpdate(MonitorPriceRequest request) {
        if (range instanceof QuoteFeed && request.feedRequestId >= 0
                && ((QuoteFeed) range).subscriptions.engine instanceof BaseQuoteSession) {
            ((BaseQuoteSession) ((QuoteFeed) range).subscriptions.engine).cancelRequest(request.feedRequestId, false);
            request.feedRequestId = -1;
        }
        refresh();
    }

    /** A chart starts monitoring: its history is requested (ChartData.open, ensureInterestPoints). */
    @Override
    public void onPositionUpdate(ChartSnapshotMonitor report) {
        ChartSeriesInstrument instrument = findInstrument(report.getSymbol());
        if (!(range instanceof QuoteFeed) || instrument == null) {
            report.getCallback().onSnapshot(report);
            return;
        }
        QuoteFeed feed = (QuoteFeed) range;
        synchronized (requests) {
            SnapshotChartRequest request = requests.registerRequest(report, instrument, instrument.getProvider(),
                    feed.dataStore.getSession());
            if (request == null) {
                return; // answered by the request already sent for this symbol and time scale
            }
            int id = feed.subscriptions.update(instrument.getProvider(), report.getSymbol(), report.getTimeScale(),
                    report.getPointsCount(), report.getPointsSkip(), (int) report.getBeforeDate(), this, series);
            report.setFeedRequestId(id);
            if (id >= 0) {
                requests.putRequest(id, request);
                return;
            }
            request.removePendingRequest(report);
        }
        report.getCallback().onSnapshot(report);
    }

    /** A chart window's bars are requested (ChartWindowDataHandler): the window goes out as the state's data source. */
    @Override
    public void onError(SnapshotChartWindowRequest request) {
        ChartSeriesInstrument instrument = findInstrument(request.getSymbol());
        if (range instanceof QuoteFeed && instrument != null) {
            ChartSeriesState window = new ChartSeriesState();
            window.setDataSource(request);
            synchronized (requests) {
                int id = ((QuoteFeed) range).subscriptions.update(instrument.getProvider(), request.getSymbol(),
                        request.getTimeScale(), 0, 0, 0, this, window);
                request.feedRequestId = id;
                if (id >= 0) {
                    windowRequests.put(id, request);
                    return;
                }
            }
        }
        request.getCallback().onRequestNoData(request);
    }

    /** A chart stops monitoring (ChartData.close, or its request was replaced). */
    @Override
    public void onPositionClosed(ChartSnapshotMonitor report) {
        ChartSeriesInstrument instrument = findInstrument(report.getSymbol());
        synchronized (requests) {
            requests.unregisterRequest(report, instrument == null ? null : instrument.getProvider());
        }
    }

    /**
     * An instrument's prices are monitored (InstrumentData.open): its ticks come as the updates of a chart monitor
     * (ChartDataRequest.insert, time scale 0) that PriceTicks hands the instrument data.
     */
    @Override
    public void onOrderRejected(MonitorPriceRequest request) {
        ChartSeriesInstrument instrument = findInstrument(request.getSymbol());
        if (range instanceof QuoteFeed && instrument != null) {
            request.feedRequestId = ((QuoteFeed) range).subscriptions.insert(instrument.getProvider(),
                    request.getSymbol(), 0, new PriceTicks(request, instrument));
        }
        refresh();
    }

    /** The price updates of a monitored instrument: the first is its price snapshot, each later one a tick. */
    static final class PriceTicks implements ItemCallback {
        final MonitorPriceRequest request;
        final ChartSeriesInstrument instrument;

        PriceTicks(MonitorPriceRequest request, ChartSeriesInstrument instrument) {
            this.request = request;
            this.instrument = instrument;
        }

        @Override
        public void onItemChanged(int requestId, PriceBar bar) {
            request.getCallback().onSuccess(request, new InstrumentRecord(bar, instrument, (long) (bar.getTimeStamp() * 1000)));
        }

        @Override
        public void onItemBound(int requestId, Sampled tick) {
            request.getCallback().onProgress(request, new InstrumentUpdate(tick, instrument, (long) (tick.getTimeStamp() * 1000)));
        }

        @Override
        public void onItemRemoved(int requestId) {
            request.getCallback().onFailure(request, "No prices for " + request.getSymbol());
        }
    }

    /** The bars of a chart request (ChartDataRequest.ForwardingHandler): every chart waiting on it gets them. */
    @Override
    public void bindItem(int requestId, OhlcArrays item) {
        List waiting = new ArrayList();
        ChartSnapshot bars = null;
        SnapshotChartWindowRequest window;
        synchronized (requests) {
            window = windowRequests.remove(requestId);
        }
        if (window != null) {
            OhlcSeries windowBars = new OhlcSeries();
            windowBars.mergeQuotes(item, window.getTimeScale());
            if (windowBars.getTimes().length == 0) {
                window.getCallback().onRequestNoData(window);
            } else {
                window.getCallback().onRequestData(window, windowBars.toChartSnapshot(requestId));
            }
            return;
        }
        synchronized (requests) {
            SnapshotChartRequest request = requests.removeRequest(requestId);
            if (request == null) {
                return;
            }
            OhlcSeries local = request.getLocalInstrumentCache();
            local.mergeQuotes(item, request.getChartParameters().getTimeFrame());
            bars = local.toChartSnapshot(requestId);
            waiting.addAll(request.pendingRequests);
            request.pendingRequests.clear();
        }
        for (Object o : waiting) {
            ChartSnapshotMonitor report = (ChartSnapshotMonitor) o;
            report.getCallback().onSnapshotData(report, bars);
        }
    }

    @Override
    public void updateItem(int requestId, OhlcArrays item) {
        bindItem(requestId, item);
    }

    /** The server refused the request: the charts waiting on it have no data. */
    @Override
    public void removeItem(int requestId) {
        List waiting = new ArrayList();
        SnapshotChartWindowRequest window;
        synchronized (requests) {
            window = windowRequests.remove(requestId);
            SnapshotChartRequest request = requests.removeRequest(requestId);
            if (request != null) {
                waiting.addAll(request.pendingRequests);
                request.pendingRequests.clear();
            }
        }
        if (window != null) {
            window.getCallback().onRequestNoData(window);
        }
        for (Object o : waiting) {
            ChartSnapshotMonitor report = (ChartSnapshotMonitor) o;
            report.getCallback().onSnapshot(report);
        }
    }
}
