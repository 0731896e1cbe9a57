package unnamed;

/**
 * Wraps another message and forwards every series read and write to it. The request id also comes
 * from the delegate, not from the -1, -1 given to the superclass.
 */
public class DelegatingHistoricalChartResponse extends Code44Message implements PriceSeries2 {
    public final Code44Message delegate;

    public DelegatingHistoricalChartResponse(Code44Message delegate) {
        super(-1, -1);
        this.delegate = delegate;
    }

    @Override
    public double[] getOpen() {
        // Open, high, low, close, volume and typical price read series codes 102, 105, 104, 103,
        // 100 and 101.
        return this.getSeries(102);
    }

    @Override
    public double[] getHigh() {
        return this.getSeries(105);
    }

    @Override
    public double[] getLow() {
        return this.getSeries(104);
    }

    @Override
    public double[] getClose() {
        return this.getSeries(103);
    }

    @Override
    public double[] getVolume() {
        return this.getSeries(100);
    }

    @Override
    public double[] getTypicalPrice() {
        return this.getSeries(101);
    }

    @Override
    public synchronized double[] getSeries(int seriesCode) {
        return this.delegate.getSeries(seriesCode);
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
    public void setRequestStatus(int statusCode) {
        this.delegate.setRequestStatus(statusCode);
    }

    @Override
    public void setStringValues(short series, String[] values) {
        this.delegate.setStringValues(series, values);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("AndroidMonitorHistoricalChartResponse{");
        buffer.append("requestId=").append(this.getRequestId());
        buffer.append("responselength=").append(this.getLow().length).append('}');
        return buffer.toString();
    }
}
