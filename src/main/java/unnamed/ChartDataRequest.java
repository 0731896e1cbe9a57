/*
 * Adapts a BasicQuote engine to the StorageApi interface. insert and update wrap the caller's
 * listener in a handler that translates engine callbacks, start the request on the engine, and
 * flush only when a non-negative request id comes back. getIds and getTimestamps return
 * caller-supplied arrays when set, and the built-in tables otherwise.
 */
package unnamed;

public class ChartDataRequest implements StorageApi {
	public final BasicQuote engine;
	public long[] periods = null;
	public long[] intervals = null;
	public static final long[] PERIOD_SECONDS = new long[]{
			0L, 1L, 2L, 3L, 4L, 5L, 10L, 15L, 30L, 60L, 120L, 180L, 240L, 300L, 600L, 900L,
			1800L, 3600L, 7200L, 10800L, 14400L, 21600L, 28800L, 43200L, 86400L, 604800L, 2592000L
	};
	public static final long[] TYPE_CODES = new long[]{
			0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L
	};

	/**
	 * Removals and account events share one counter, and the count decides the route. An account
	 * event goes to onItemChanged only when nothing was counted before it; later ones go to
	 * onItemBound. For example, a removal followed by an account event sends that event to
	 * onItemBound.
	 */
	public static class CountingHandler implements TradeEventListener {
		public final ItemCallback handler;
		public int count;

		public CountingHandler( ItemCallback handler) {
			this.handler = handler;
			count = 0;
		}


		@Override
		public void onByteReceived(int reqId, byte requestType) {
			count++;
			handler.onItemRemoved(reqId);
		}

		@Override
		public void onOrderEvent( SeriesBuffer orders) {

		}

		@Override
		public void onPositionEvent( Code44Message update) {

		}


		@Override
		public void onAccountEvent( ChartUpdateResponse event) {
			count++;
			if (count == 1) {
				// The event must also be a PriceBar here, and a Sampled on the else path, or the
				// cast throws.
				handler.onItemChanged(event.getReqId(), (PriceBar) event);
			} else {
				handler.onItemBound(event.getReqId(), (Sampled) event);
			}
		}
	}

	/**
	 * Updates go to bindItem and statuses to updateItem. Both casts require the response to
	 * implement OhlcArrays.
	 */
	public static class ForwardingHandler implements ChartSeriesListener {
		public final ItemListener target;

		public ForwardingHandler( ItemListener target) {
			this.target = target;
		}

		@Override
		public void onByteReceived(int reqId, byte requestType) {
			target.removeItem(reqId);
		}

		@Override
		public void onUpdate( SeriesBuffer response) {
			target.bindItem(response.getRequestId(), (OhlcArrays) response);
		}

		@Override
		public void onStatus( Code44Message response) {
			target.updateItem(response.getRequestId(), (OhlcArrays) response);
		}
	}

	public ChartDataRequest( BasicQuote chartEngine2) {
		this.engine = chartEngine2;
	}


	@Override
	public final int insert( String instrument,  String period,  int size,  ItemCallback handler) {
		CountingHandler th = new CountingHandler(handler);
		int reqId = engine.validateOrder(instrument, period, size, 1, th);
		// The engine is flushed only for a non-negative id. A negative id is returned unchanged
		// without a flush.
		if (reqId >= 0) {
			engine.flush();
		}
		return reqId;
	}


	@Override
	public final void setMode(int mode) {
		engine.setState(mode);
	}


	@Override
	public final int update( String instrument,  String period,  int from,  int to,  int mode,  int size,  ItemListener handler,  ChartSeriesState state) {
		ForwardingHandler th = new ForwardingHandler(handler);
		int reqId = engine.placeOrder(instrument, period, from, to, mode, size, th, state);
		if (reqId >= 0) {
			engine.flush();
		}
		return reqId;
	}


	@Override
	public long[] getIds() {
		// periods stays null until setPeriods is called, and setPeriods(null) restores the default
		// table.
		if (periods != null) {
			return periods;
		} else {
			return PERIOD_SECONDS;
		}
	}


	@Override
	public long[] getTimestamps() {
		if (intervals != null) {
			return intervals;
		} else {
			return TYPE_CODES;
		}
	}

	public void setIntervals( long[] intervals) {
		this.intervals = intervals;
	}

	public void setPeriods( long[] periods) {
		this.periods = periods;
	}
}
