package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for the parameters, pending requests and instrument caches of a snapshot chart request.
 *
 */
public class SnapshotChartRequest
{
	
	/* Parameters used for the current request. */
	public SubscriptionSpec chartParameters;

	/**
	 * Pending ChartSnapshotMonitor entries in insertion order. They are matched by id or by reference.
	 */
	public final List pendingRequests;

	/* Instrument containing all chart data to be used on the local cache. */
	public final OhlcSeries localInstrumentCache;

	/* Instrument containing all chart data used on the previous request. */
	public final OhlcSeries instrumentPreviousCache;

	/**
	 * Constructs a new snapshot request based on the specified parameters for the current and previous chart details.
	 *
	 * @param chartParameters
	 *            Parameters used for the current request.
	 * @param instrumentPreviousCache
	 *            Previous instrument cache.
	 */
	public SnapshotChartRequest(SubscriptionSpec chartParameters, OhlcSeries instrumentPreviousCache)
	{
		super();

		this.chartParameters = chartParameters;
		this.instrumentPreviousCache = instrumentPreviousCache;
		this.pendingRequests = new ArrayList();
		// Each request starts with an empty local cache. The previous cache is kept as given and
		// may be null.
		this.localInstrumentCache = new OhlcSeries();
	}

	/**
	 * Adds a new pending request to the queue.
	 *
	 * @param request
	 *            Pending request to be added to the queue.
	 * @return Size of the queue.
	 */
	public int addPendingRequest(ChartSnapshotMonitor request)
	{
		// Duplicates are allowed. The returned size includes the new entry, for example 1 after
		// adding to an empty queue.
		this.pendingRequests.add(request);
		return this.pendingRequests.size();
	}

	/**
	 * Retrieves the request parameters for the current request.
	 *
	 * @return Request parameters for the current request.
	 */
	public SubscriptionSpec getChartParameters()
	{
		return this.chartParameters;
	}

	/**
	 * Retrieves the first request currently on the pending requests queue, returning {@code null} if the queue is
	 * empty.
	 *
	 * @param requestID
	 *            Not used; the first request is always returned.
	 * @return First request currently on the pending queue.
	 */

	public ChartSnapshotMonitor peekFirstPendingRequest(int requestID)
	{
		ChartSnapshotMonitor pendingRequest = null;

		if (this.pendingRequests.size() > 0)
		{
			pendingRequest = (ChartSnapshotMonitor) this.pendingRequests.get(0);
		}

		return pendingRequest;
	}

	/**
	 * Retrieves a request identified by the specified ID from the pending requests queue, returning {@code null} if no
	 * request is found.
	 *
	 * @param requestId
	 *            ID of the request to be removed.
	 * @return Request identified by the specified ID form the pending requests queue.
	 */
	public ChartSnapshotMonitor removePendingRequestById(int requestId)
	{
		for (int i = 0; i < this.pendingRequests.size(); i++)
		{
			/* Retrieves the snapshot chart request identified by the specified ID. */
			ChartSnapshotMonitor snapshotChartRequest = (ChartSnapshotMonitor) this.pendingRequests.get(i);
			// Only the first entry with this id is removed. Later entries with the same id stay
			// queued.
			if (snapshotChartRequest.getFeedRequestId() == requestId)
			{
				/* Removes the snapshot chart request from the list of pending requests and returns it. */
				return (ChartSnapshotMonitor) this.pendingRequests.remove(i);
			}
		}
		return null;
	}

	/**
	 * Retrieves the first pending request, returning {@code null} if the queue is empty.
	 *
	 * @return First pending request.
	 */

	public ChartSnapshotMonitor peekPendingRequest()
	{
		// Gives the same result as peekFirstPendingRequest.
		ChartSnapshotMonitor peekPendingRequest = null;
		if (this.pendingRequests.size() > 0)
			peekPendingRequest = (ChartSnapshotMonitor) pendingRequests.get(0);
		return peekPendingRequest;
	}

	/**
	 * Removes a request from the queue, returning the size of the queue after removing the specified request.
	 *
	 * @param request
	 *            Pending request to be removed from the queue.
	 * @return Size of the queue.
	 */
	public int removePendingRequest(ChartSnapshotMonitor request)
	{
		// Matches by reference, not by equals, and only the first occurrence is removed. If the
		// request is absent, the size is unchanged. For example, removing one of three entries
		// returns 2.
		for (int index = 0; index < this.pendingRequests.size(); index++)
		{
			/* Checks if the current instance matches the specified parameter. */
			if (this.pendingRequests.get(index) == request)
			{
				/* Removes the pending request from the queue and breaks. */
				this.pendingRequests.remove(index);
				break;
			}
		}

		return this.pendingRequests.size();
	}

	/**
	 * Retrieves the current local instrument cache.
	 *
	 * @return Current local instrument cache.
	 */
	public OhlcSeries getLocalInstrumentCache()
	{
		return this.localInstrumentCache;
	}

	/**
	 * Retrieves the previous instrument cache.
	 *
	 * @return Previous instrument cache.
	 */
	public OhlcSeries getInstrumentPreviousCache()
	{
		return this.instrumentPreviousCache;
	}

	/**
	 * Sets the parameters to be used for the current request.
	 *
	 * @param chartParameters
	 *            Parameters to be use for the current request.
	 */
	public void setChartParameters(SubscriptionSpec chartParameters)
	{
		this.chartParameters = chartParameters;
	}

	@Override
	public String toString()
	{
		// The output includes the toString of each pending request and of both caches.
		StringBuffer buffer = new StringBuffer("SnapshotChartRequest{");
		buffer.append("chartParameters=").append(this.chartParameters);
		buffer.append(", pendingRequests=").append(this.pendingRequests);
		buffer.append(", localInstrumentCache=").append(this.localInstrumentCache);
		buffer.append(", instrumentPreviousCache=").append(this.instrumentPreviousCache);
		buffer.append('}');
		return buffer.toString();
	}
}
