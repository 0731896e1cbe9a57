/*
 * Holds one chart update for a request id. Prices, volume, open interest and time start as NaN
 * until set, realTimestamp starts at 0, and the bar is flagged as new by default.
 */
package unnamed;

public class ChartUpdateResponse extends TypedCode {
    public int reqId;
    /**
     * NaN marks a value this update does not carry, and toString prints it as NaN.
     */
    public double volume = Double.NaN;
    public double openInterest = Double.NaN;
    public double close = Double.NaN;
    public double timeStamp = Double.NaN;
    public double open = Double.NaN;
    public double high = Double.NaN;
    public double low = Double.NaN;
    public int realTimestamp = 0;
    public String sellerId = null;
    public String buyerId = null;
    public boolean newBar = true;

    public ChartUpdateResponse(int reqId) {
        super((byte) 18);
        this.reqId = reqId;
    }

    public int getReqId() {
        return this.reqId;
    }

    @Override
    public String toString() {
        return "ChartUpdateResponse [isNewBar=" + newBar + ", timeStamp=" + timeStamp + ", realTimestamp=" + realTimestamp + ", close=" + close + ", openInt=" + openInterest + ", volume=" + volume + ", open=" + open + ", high=" + high + ", low=" + low + ", sellerID=" + sellerId + ", buyerID=" + buyerId + ", m_reqID=" + reqId + "]";
    }
}
