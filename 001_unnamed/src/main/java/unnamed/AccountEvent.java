package unnamed;

/**
 * A bar update as the quote session hands it to its listener: a copy of the received
 * ChartUpdateResponse, so the listener keeps its values whatever happens to the received message.
 */
public class AccountEvent extends ChartUpdateResponse {

    public AccountEvent(int reqId) {
        super(reqId);
    }

    public void copyFrom(ChartUpdateResponse message) {
        this.volume = message.volume;
        this.openInterest = message.openInterest;
        this.close = message.close;
        this.timeStamp = message.timeStamp;
        this.open = message.open;
        this.high = message.high;
        this.low = message.low;
        this.realTimestamp = message.realTimestamp;
        this.sellerId = message.sellerId;
        this.buyerId = message.buyerId;
        this.newBar = message.newBar;
    }
}
