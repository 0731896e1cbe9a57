package unnamed;

import java.util.Map;

/**
 * Holds the session, request store and chart data cache used to serve requests.
 */
public class DataRequestHandler {

    public final ResultCache session;
    public final RequestStore store;
    public final ChartDataCache formatter;

    public DataRequestHandler(ResultCache session, RequestStore store, ChartDataCache formatter) {

        this.session = session;

        this.store = store;

        this.formatter = formatter;
    }

    /**
     * Data is looked up by symbol, the quote type's code and the time frame.
     */
    public Map fetchData(SubscriptionSpec spec) {

        String symbol = spec.getSymbol();
        String priceType = spec.getQuoteType().getCode();

        return formatter.fetchDataCopy(symbol, priceType, spec.getTimeFrame());
    }

    public RequestStore getStore() {
        return store;
    }

    public ResultCache getSession() {
        return session;
    }
}
