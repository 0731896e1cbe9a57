package com.veldefen.atas.framework.markets.studies;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.InstrumentInterest;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartInterest;
import unnamed.ItemFactory;
import unnamed.MarketDataManager;
import unnamed.MonitorPriceRequest;
import unnamed.ObjectStore;
import unnamed.ChartSnapshotMonitor;
import unnamed.ProviderInterest;
import unnamed.QuoteSource;
import unnamed.ShortIndexedValues;
import unnamed.SnapshotChartWindowRequest;
import unnamed.TradeEventHandler2;

/**
 * Builds the markets framework the way the app does (market data manager, provider, instrument,
 * daily chart data) over a feed stand-in that records what it is asked; the test answers the
 * chart request with bars.
 */
public final class TestCharts {

    /** Feed stand-in: records the price subscriptions it is sent. */
    public static final class RecordingFeed implements TradeEventHandler2 {
        public final List<Object> requests = new ArrayList<Object>();

        @Override public void onOrderUpdate(MonitorPriceRequest r) { requests.add(r); }
        @Override public void onPositionUpdate(ChartSnapshotMonitor r) { requests.add(r); }
        @Override public void onError(SnapshotChartWindowRequest r) { requests.add(r); }
        @Override public void onPositionClosed(ChartSnapshotMonitor r) { requests.add(r); }
        @Override public void onOrderRejected(MonitorPriceRequest r) { requests.add(r); }
    }

    private TestCharts() {
    }

    /**
     * An opened interest in symbol on provider "demo", whose feed is the given stand-in.
     */
    public static InstrumentInterest instrument(String symbol, final RecordingFeed feed) {
        return instrument(symbol, feed, new ItemFactory(null));
    }

    /**
     * The same, with the given factory of study series (ChartStudies uses the default provider
     * factory, the chart data cache an item factory).
     */
    public static InstrumentInterest instrument(String symbol, final RecordingFeed feed, QuoteSource studiesFactory) {
        MarketDataManager manager = new MarketDataManager(new ObjectStore() {
            @Override
            public void store(String name, TradeEventHandler2 station) {
            }

            @Override
            public TradeEventHandler2 lookup(String name) {
                return feed;
            }
        }, studiesFactory);
        ProviderInterest provider = manager.subscribeOpenInterest("demo");
        return provider.openInstrument(symbol);
    }

    /**
     * Daily chart of symbol as the app opens one: provider and instrument interests, then a chart
     * interest, whose first holder sends the chart request to the feed. The feed then answers with
     * the bars, given oldest first by their closes (open = previous close, high = close + 1,
     * low = close - 1).
     */
    public static ChartData dailyChart(String symbol, double[] closes) {
        return dailyChart(symbol, closes, new ItemFactory(null));
    }

    public static ChartData dailyChart(String symbol, double[] closes, QuoteSource studiesFactory) {
        RecordingFeed feed = new RecordingFeed();
        InstrumentInterest instrument = instrument(symbol, feed, studiesFactory);
        ChartInterest chart = instrument.loadChartDataSync(86400, closes.length, null, false);

        ChartSnapshotMonitor request = null;
        for (Object r : feed.requests) {
            if (r instanceof ChartSnapshotMonitor) {
                request = (ChartSnapshotMonitor) r;
            }
        }
        if (request == null) {
            throw new AssertionError("the chart sent no request to the feed: " + feed.requests);
        }
        final int n = closes.length;
        final double[][] columns = new double[7][n];
        for (int i = 0; i < n; i++) {
            columns[0][i] = 1700000000 + i * 86400;
            columns[1][i] = i == 0 ? closes[0] : closes[i - 1];
            columns[2][i] = closes[i] + 1;
            columns[3][i] = closes[i] - 1;
            columns[4][i] = closes[i];
            columns[5][i] = 1000;
            columns[6][i] = Double.NaN;
        }
        request.getCallback().onSnapshotData(request, new ShortIndexedValues() {
            @Override
            public double[] getValuesAt(short index) {
                return columns[index - 100];
            }

            @Override
            public long getTimestamp() {
                return (long) columns[0][n - 1] * 1000;
            }
        });
        return chart.getChartData();
    }
}
