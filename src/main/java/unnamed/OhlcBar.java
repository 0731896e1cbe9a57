/*
 * Holds a price bar copied field by field from a ChartUpdateResponse and read through the PriceBar
 * getters.
 */
package unnamed;

public class OhlcBar extends ChartUpdateResponse implements PriceBar {
    public OhlcBar(int type) {
        super(type);
    }

    /**
     * Overwrites each listed field with the source's value; the source is not kept.
     */
    public void copyFrom(ChartUpdateResponse priceUpdate) {
        newBar = priceUpdate.newBar;
        timeStamp = priceUpdate.timeStamp;
        realTimestamp = priceUpdate.realTimestamp;
        close = priceUpdate.close;
        openInterest = priceUpdate.openInterest;
        volume = priceUpdate.volume;
        open = priceUpdate.open;
        high = priceUpdate.high;
        low = priceUpdate.low;
        sellerId = priceUpdate.sellerId;
        buyerId = priceUpdate.buyerId;
    }

    @Override
    public double getTimeStamp() {
        return timeStamp;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getLow() {
        return low;
    }

    @Override
    public double getClose() {
        return close;
    }

    /**
     * getOpen, getHigh2 and getLow2 return the volume, close and openInterest fields respectively.
     */
    @Override
    public double getOpen() {
        return volume;
    }

    @Override
    public double getHigh2() {
        return close;
    }

    @Override
    public double getLow2() {
        return openInterest;
    }
}
