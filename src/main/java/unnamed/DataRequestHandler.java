/*
 * Bundles a result cache, a connector task and a chart data cache, and answers data requests by
 * looking them up in the chart data cache.
 */
package unnamed;

import java.util.Map;

public class DataRequestHandler {

    public final ResultCache session;
    public final ConnectorTask store;
    public final ChartDataCache formatter;

    public DataRequestHandler(ResultCache session, ConnectorTask store, ChartDataCache formatter) {

        this.session = session;

        this.store = store;

        this.formatter = formatter;
    }

    /**
     * Keys the lookup by symbol, the quote type's name and the time frame; only the chart data
     * cache is consulted, not the other two collaborators.
     */
    public Map fetchData(SubscriptionSpec spec) {

        String symbol = spec.getSymbol();
        String priceType = spec.getQuoteType().getName();

        return formatter.fetchDataCopy(symbol, priceType, spec.getTimeFrame());
    }

    public ConnectorTask getStore() {
        return store;
    }

    public ResultCache getSession() {
        return session;
    }
}
