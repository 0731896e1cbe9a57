package unnamed;

/**
 * A bar update as the quote session hands it to its listener (BaseQuoteSession.dispatchQuoteUpdate): a copy of the
 * received ChartUpdateResponse, so the listener keeps its values whatever happens to the received message. It is
 * the first commit's OhlcBar (copyFrom, and the bar/tick values ChartDataRequest's handler reads) under the name
 * the quote session uses.
 */
public class AccountEvent extends OhlcBar {

    public AccountEvent(int reqId) {
        super(reqId);
    }
}
