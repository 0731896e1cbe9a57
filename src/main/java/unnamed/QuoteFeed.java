package unnamed;

/**
 * The session's quote feed, live or delayed (BaseTradingSession.getChartCache, getCacheStore).
 * Both feeds request their data through the same subscriptions and data store; the time axis
 * they offer is the one set on the subscriptions from the configuration (setPeriods for the time
 * scales, setIntervals for the secondary axis).
 */
public class QuoteFeed implements DataRange {
    public final ChartDataRequest subscriptions;
    public final DataRequestHandler dataStore;
    public final boolean live;

    public QuoteFeed(ChartDataRequest subscriptions, DataRequestHandler dataStore, boolean live) {
        this.subscriptions = subscriptions;
        this.dataStore = dataStore;
        this.live = live;
    }

    @Override
    public long[] getTimestamps() {
        return this.subscriptions.getIds();
    }

    @Override
    public long[] getSecondaryTimestamps() {
        return this.subscriptions.getTimestamps();
    }

    @Override
    public long[] getTimescales() {
        return this.subscriptions.getIds();
    }
}
