package unnamed;

public class MonitorPriceRequest {

    public String symbol;
    public ResultListener2 callback;

    /**
     * -1 means no id has been assigned yet. Both ids start unassigned.
     */
    public int requestId = -1;
    public int feedRequestId = -1;

    public MonitorPriceRequest(String symbol, ResultListener2 callback) {
        this.symbol = symbol;
        this.callback = callback;
    }

    public final ResultListener2 getCallback() {
        return callback;
    }

    public final String getSymbol() {
        return symbol;
    }


    @Override
    public String toString() {
        // Includes the callback through its own toString.
        return "MonitorPriceRequest [requestId=" + requestId + ", feedRequestId=" + feedRequestId
                + ", symbol=" + symbol + ", callback=" + callback + "]";
    }

}
