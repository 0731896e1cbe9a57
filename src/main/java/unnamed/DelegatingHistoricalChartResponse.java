/*
 * Wraps another Code44Message and forwards series values, strings and the request id to it in both
 * directions. It also exposes the delegate's series as open, high, low, close, volume and
 * typical-price arrays. The (-1, -1) passed to the superclass are never read by the overridden
 * accessors, which all go to the delegate.
 */
package unnamed;

public class DelegatingHistoricalChartResponse extends Code44Message implements OhlcArrays {
    public final Code44Message delegate;

    public DelegatingHistoricalChartResponse(Code44Message delegate) {
        super(-1, -1);
        this.delegate = delegate;
    }

    /**
     * Each OHLC getter reads a fixed series code from the delegate: open 102, close 103, low 104,
     * high 105, volume 100 and typical price 101.
     */
    @Override
    public double[] getOpen() {
        return this.getValues(102);
    }

    @Override
    public double[] getHigh() {
        return this.getValues(105);
    }

    @Override
    public double[] getLow() {
        return this.getValues(104);
    }

    @Override
    public double[] getClose() {
        return this.getValues(103);
    }

    @Override
    public double[] getVolume() {
        return this.getValues(100);
    }

    @Override
    public double[] getTypicalPrice() {
        return this.getValues(101);
    }

    @Override
    public synchronized double[] getValues(int seriesCode) {
        return this.delegate.getValues(seriesCode);
    }

    @Override
    public int getRequestId() {
        return this.delegate.getRequestId();
    }

    @Override
    public void setValues(short series, double[] values) {
        this.delegate.setValues(series, values);
    }

    @Override
    public void setRequestId(int statusCode) {
        this.delegate.setRequestId(statusCode);
    }

    @Override
    public void setStrings(short series, String[] values) {
        this.delegate.setStrings(series, values);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("AndroidMonitorHistoricalChartResponse{");
        buffer.append("requestId=").append(this.getRequestId());
        buffer.append("responselength=").append(this.getLow().length).append('}');
        return buffer.toString();
    }
}
