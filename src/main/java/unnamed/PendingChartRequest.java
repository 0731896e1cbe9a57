package unnamed;

import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.HistoricalChartRequest;

/**
 * A historical chart request that AccountTradingSession holds back while the trading bridge is not
 * logged in, with the listener that gets its bars; flushPendingRequests sends it once the login
 * completes.
 */
public class PendingChartRequest {
    public final HistoricalChartRequest request;
    public final TradeHistoricalDataListener listener;

    public PendingChartRequest(HistoricalChartRequest request, TradeHistoricalDataListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public HistoricalChartRequest getRequest() {
        return request;
    }

    public TradeHistoricalDataListener getListener() {
        return listener;
    }
}
