package unnamed;

import com.veldefen.swsapi.SwsApiClient;

/**
 * One shared instance serves all requests.
 */
public class StudyEngine extends BaseQuoteSession implements BasicQuote {

    public static final StudyEngine instance = new StudyEngine();

    public static StudyEngine getInstance() {
        return instance;
    }

    /**
     * Sends the queued requests now rather than at the next scheduled flush. Nothing is sent
     * without a client.
     */
    public void flush() {
        SwsApiClient client = getSyncedSession();
        if (client != null) {
            commitSession(client);
        }
    }

    @Override
    public int placeOrder(String streamId, String studyraderPublicInfo, int encryptedValue, int subItemType, int dateString, int marketType, ChartSeriesListener quoteListener2, ChartSeriesState chartSeriesState) {
        return subscribeWithCallback(streamId, studyraderPublicInfo, encryptedValue, subItemType, dateString, marketType, quoteListener2, chartSeriesState);
    }

    /**
     * BasicQuote's state is the session's quote mode: changed on the executor, then reconnected.
     */
    @Override
    public void setState(int state) {
        setQuoteModeAsync(state);
    }

    @Override
    public int validateOrder(String streamId, String promoCode, int accountCurrency, int encryptedValue, TradeEventListener symbolInfo) {
        // -1 is passed for the extra subscribeQuote argument. All other arguments are forwarded
        // unchanged.
        return subscribeQuote(streamId, promoCode, accountCurrency, encryptedValue, -1, symbolInfo);
    }
}
