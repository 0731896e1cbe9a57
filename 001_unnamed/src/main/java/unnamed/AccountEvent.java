package unnamed;

/**
 * A bar update as the quote session hands it to its listener: a copy of the received
 * ChartUpdateResponse, so the listener keeps its values whatever happens to the received message.
 */
public class AccountEvent extends ChartUpdateResponse implements PriceBar {

    public AccountEvent(int reqId) {
        super(reqId);
    }

    @Override
    public double getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public double getOpen() {
        return this.open;
    }

    @Override
    public double getHigh() {
        return this.high;
    }

    @Override
    public double getLow() {
        return this.low;
    }

    @Override
    public double getClose() {
        return this.close;
    }

    @Override
    public double getHigh2() {
        return this.high;
    }

    @Override
    public double getLow2() {
        return this.low;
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
