package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of ChartDataCache: the feed client (looked up by MarketDataManager under the key) of
 * the chart data for one key, with the data range and the latest series state it serves and the
 * instruments opened on it. Feed events tell the series state's listener to refresh, errors are
 * reported to it.
 */
public class ChartCacheEntry implements TradeEventHandler2 {
    public final String key;
    public final DataRange range;
    public volatile ChartSeriesState series;
    public final List<Instrument2> instruments = new ArrayList<Instrument2>();

    public ChartCacheEntry(String key, DataRange range, ChartSeriesState series) {
        this.key = key;
        this.range = range;
        this.series = series;
    }

    public void updateSeries(ChartSeriesState series) {
        this.series = series;
    }

    public void addInstrument(Instrument2 instrument) {
        synchronized (instruments) {
            if (!instruments.contains(instrument)) {
                instruments.add(instrument);
            }
        }
    }

    public void refresh() {
        ChartSeriesState s = this.series;
        if (s != null && s.getListener() != null) {
            s.getListener().onRefresh();
        }
    }

    @Override
    public void onOrderUpdate(MonitorPriceRequest request) {
        refresh();
    }

    @Override
    public void onPositionUpdate(PositionReport2 report) {
        refresh();
    }

    @Override
    public void onError(SnapshotChartWindowRequest request) {
        ChartSeriesState s = this.series;
        if (s != null && s.getListener() != null) {
            s.getListener().onError(true, "Chart data error for " + key);
        }
    }

    @Override
    public void onPositionClosed(PositionReport2 report) {
        refresh();
    }

    @Override
    public void onOrderRejected(MonitorPriceRequest request) {
        refresh();
    }
}
