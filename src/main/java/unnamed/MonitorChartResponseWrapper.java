/*
 * Presents a SeriesBuffer as OhlcArrays by forwarding every value, string and request-id access to
 * the wrapped buffer. The wrapper's own inherited state is built with -1 values and is not read by
 * these overrides. Each OHLC getter asks getValues for one fixed field code.
 */
package unnamed;

public class MonitorChartResponseWrapper extends SeriesBuffer implements OhlcArrays {
	public final SeriesBuffer delegate;

	public MonitorChartResponseWrapper( SeriesBuffer response2) {
		super(-1, -1);
		this.delegate = response2;
	}


	@Override
	public double[] getOpen() {
		return getValues(102);
	}

	@Override
	public double[] getHigh() {
		return getValues(105);
	}

	@Override
	public double[] getLow() {
		return getValues(104);
	}

	@Override
	public double[] getClose() {
		return getValues(103);
	}

	@Override
	public double[] getVolume() {
		return getValues(100);
	}

	@Override
	public double[] getTypicalPrice() {
		return getValues(101);
	}


	@Override
	public synchronized double[] getValues(int fID) {
		return delegate.getValues(fID);
	}


	@Override
	public int getRequestId() {
		return delegate.getRequestId();
	}


	@Override
	public void setValues(short p1, double[] p2) {
		delegate.setValues(p1, p2);
	}

	@Override
	public void setRequestId(int i) {
		delegate.setRequestId(i);
	}


	@Override
	public void setStrings(short p1, String[] p2) {
		delegate.setStrings(p1, p2);
	}


	@Override
	public synchronized void append2(ChartUpdateResponse response) {
		delegate.append2(response);
	}


	@Override
	public String toString() {
		// Reports the request id and the length of the low-price array.
		return new StringBuffer("AndroidMonitorChartResponse{").append("requestId").append("=").append(getRequestId()).append("responselength").append("=").append(getLow().length).append('}').toString();
	}
}
