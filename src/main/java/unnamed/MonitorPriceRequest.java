/*
 * Pairs a symbol with a MonitorPriceListener callback and carries two public request ids.
 */
package unnamed;

public class MonitorPriceRequest {

    public String symbol;
    public MonitorPriceListener callback;

    /**
     * Both ids start at -1 and nothing here changes them, so toString shows -1 until a caller
     * writes the public fields.
     */
    public int requestId = -1;
    public int feedRequestId = -1;

    public MonitorPriceRequest(String symbol, MonitorPriceListener callback) {
        this.symbol = symbol;
        this.callback = callback;
    }

    public final MonitorPriceListener getCallback() {
        return callback;
    }

    public final String getSymbol() {
        return symbol;
    }


    @Override
    public String toString() {
        return "MonitorPriceRequest [requestId=" + requestId + ", feedRequestId=" + feedRequestId
                + ", symbol=" + symbol + ", callback=" + callback + "]";
    }

}
