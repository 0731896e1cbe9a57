/*
 * Tracks outstanding feed requests and routes each response back to the listeners that asked for
 * it. Three maps form the registry: wrapper to internal id, application request id to internal id,
 * and internal id to the list of wrappers that share it. The issue methods register a wrapper
 * under the lock and get its application request id from the feed client. The RecordFilter
 * callbacks copy or remove the wrapper list under the lock, then parse outside it, cache results
 * in the ResponseCache and notify each wrapper's listener. clearAll, releaseRequest and
 * removeHandler drop registrations and tell the feed client.
 */
package unnamed;

import com.veldefen.nfta.client.requests.NftaRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedRequestManager implements RecordFilter {
	public final Map requestIds; // request wrapper -> internal id
	public final Map requestKeys; // application request id -> internal id

	public SymbolTable feedClient;

	public final Map pendingRequests; // internal id -> list of requests

	/**
	 * Holds parsed results per instrument and application request id, plus instrument aliases and
	 * story ids.
	 */
	public final ResponseCache subscriptionManager;
	/**
	 * Guards the three registry maps; listener callbacks run outside it.
	 */
	public final Object lock;
	/**
	 * Starts at 1 and supplies the internal ids that join the three maps.
	 */
	public final AtomicInteger idCounter;

	public FeedRequestManager(SymbolTable dataClient) {
		lock = new Object();
		requestIds = new HashMap();
		requestKeys = new HashMap();

		pendingRequests = new HashMap();
		idCounter = new AtomicInteger(1);
		subscriptionManager = new ResponseCache();

		// The check runs after the maps are built, so a null client still fails construction with
		// NullPointerException.
		if (dataClient == null) {
			throw new NullPointerException("Feed client cannot be null");
		}

		feedClient = dataClient;
	}

	/**
	 * Passes a list to one listener. The total is null for monitor updates and the request's count
	 * for snapshots. Exceptions are printed and swallowed, so one failing listener does not stop
	 * the loop over the others.
	 */
	public final void deliverList(List items, String instrument, int requestId,
			TradeUpdateListener listener, Integer total) {
		if (listener != null) {

			try {
				listener.onOrdersChanged(instrument, requestId, items, total);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void deliverHeadline(AnalysisHeadline item, String instrument,
			int requestId, TradeUpdateListener listener) {
		if (listener != null) {

			try {
				listener.onTradeEvent(instrument, requestId, item);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void deliverHeadlines(
			List<AnalysisHeadline> headlines,
			String instrumentId,
			int appRequestId,
			TradeUpdateListener tradeEventListener) {
		if (tradeEventListener != null) {
			try {
				tradeEventListener.onPositionsChanged(instrumentId,
						appRequestId,
						headlines);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void flushListener() {
		// Reads the field once, so a concurrent setListener(null) between the check and the call
		// cannot cause a NullPointerException.
		final ListenerCallback listener = this.listener;
		if (listener != null) {
			listener.flush();
		}
	}

	@Override
	public boolean isHidden(int appRequestId) {
		List<RequestWrapper> wrappedRequests;
		synchronized (lock) {
			wrappedRequests = takeRequests(appRequestId, false);
		}

		if (wrappedRequests != null) {
			for (final RequestWrapper requestWrapper : wrappedRequests) {
				requestWrapper.setEnabled(true);
				TradeUpdateListener listener = requestWrapper.getListener();
				requestWrapper.setListener(null);

				if (listener != null) {
					try {
						listener.onAccountInfo(requestWrapper);
					}
					catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return wrappedRequests != null;
	}

	@Override
	public boolean matchesAny(OrderDetails[] ordersInBuffer,
			int requestId) {
		List<RequestWrapper> wrappedRequests;
		synchronized (lock) {
			wrappedRequests = takeRequests(requestId, false);
		}

		if (wrappedRequests != null) {
			try {
				dispatchResponses(wrappedRequests, false, ordersInBuffer);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wrappedRequests != null;
	}

	@Override
	public boolean matchesAll(OrderDetails[] ordersInBuffer,
			int requestId) {
		List<RequestWrapper> wrappedRequests;
		synchronized (lock) {
			wrappedRequests = takeRequests(requestId, true);
		}

		if (wrappedRequests != null) {
			try {
				dispatchResponses(wrappedRequests, false, ordersInBuffer);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wrappedRequests != null;
	}

	@Override
	public boolean matches(OrderDetails orderDetails,
			int requestId) {
		List<RequestWrapper> wrappedRequests;
		synchronized (lock) {
			wrappedRequests = takeRequests(requestId, false);
		}

		if (wrappedRequests != null) {
			try {
				dispatchResponses(wrappedRequests, true, orderDetails);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wrappedRequests != null;
	}

	@Override
	public boolean matchesText(String text, int requestId) {
		List<RequestWrapper> wrappedRequests;
		synchronized (lock) {
			wrappedRequests = takeRequests(requestId, true);
		}

		if (wrappedRequests != null) {
			try {
				dispatchText(wrappedRequests, text, requestId);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wrappedRequests != null;
	}

	public final ResponseCache getSubscriptionManager() {
		return subscriptionManager;
	}

	/**
	 * With remove false, this returns a copy so callers can iterate outside the lock while issue
	 * methods add wrappers to the stored list. It returns null when the application id or its list
	 * is unknown.
	 */
	public final List takeRequests(int requestId, boolean remove) {
		if (remove) {
			return removeRequests(requestId);
		}

		final Integer requestKey = (Integer) requestKeys.get(requestId);
		if (requestKey == null) {
			return null;
		}

		final List copy = (List) this.pendingRequests.get(requestKey);
		if (copy != null) {
			return new ArrayList(copy);
		}
		return null;
	}

	public final void deliverAnalysisItem(AnalysisDetail item, String instrument,
			int requestId, TradeUpdateListener listener) {
		if (listener != null) {
			try {
				listener.onPositionUpdated(instrument, requestId, item);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All wrappers in the list share one internal id. The first wrapper's request therefore
	 * decides the type, and its timeframe is used as the application request id for caching and
	 * delivery. The instruments set makes each case replace the cache once per distinct
	 * instrument.
	 */
	public final void dispatchResponses(List<RequestWrapper> requests, boolean isSnapshot,
			OrderDetails... details)
			throws JSONException {
		flushListener();

		final RequestWrapper firstRequest = requests.get(0);
		final NftaRequest nftaRequest = firstRequest.getNftaRequest();
		final NftaRequest.Type type = nftaRequest.getType();
		final int appRequestId = nftaRequest.getTimeframe();
		final Set instruments = new HashSet();

		switch (type) {

		case GET_ANALYSES_INSTRUMENTS:
			if (details != null) {
				final List result = new ArrayList();
				for (final OrderDetails dUp : details) {
					// Each detail's name holds one instrument as JSON text.
					result.add(new InstrumentDetails(new JSONObject(dUp.getName())));
				}

				final AnalysesInstrumentsRequest request = (AnalysesInstrumentsRequest) nftaRequest;
				// A first page (index 0 or below) that does not return count + 1 rows is the full
				// list and replaces the cache. Otherwise the page is appended and, while more rows
				// follow, the next page is fetched. Example: count 50 with 30 rows at index 0 means that is all, and 51
				// rows means more follow.
				if ((result.size() != request.getCount().intValue() + 1) &&
						(request.getIndex().intValue() <= 0)) {
					subscriptionManager.replaceList(appRequestId,
							result,
							firstRequest.getDisplayName(),
							request.getPartner());
					for (final RequestWrapper requestWrapper : requests) {
						requestWrapper.setEnabled(false);
						final ItemsCallback callback = requestWrapper.getListener();
						if (callback != null)
							callback.onItemsLoaded(result);
					}
				}
				else {
					// Example: with count 50, 51 rows gives complete false and starts the next
					// page, while 50 rows gives complete true.
					final boolean complete = result.size() <= request.getCount().intValue();
					subscriptionManager.addResponse(appRequestId,
							result,
							firstRequest.getDisplayName(),
							request.getPartner(),
							complete);
					if (!complete) {
					final AnalysesInstrumentsRequest copy = new AnalysesInstrumentsRequest(request);
					copy.nextPage();
					// The next page runs on its own thread, named after the copied request. It
					// registers a new wrapper through issueSearchRequest, which takes the lock
					// itself, and the wrapper's key is "allowed_instruments_", then the partner,
					// "_" and the application request id.
					final Thread t = new Thread(copy.toString()) {
						@Override
						public void run() {
							final RequestWrapper wrapper = new RequestWrapper(copy,
									"allowed_instruments_" + request.getPartner() + "_" + appRequestId,
									null);

							issueSearchRequest(wrapper,
									firstRequest.getDisplayName());

						}
					};
					t.start();
					}
				}

			}
			break;

		case MONITOR_ANALYSES:
			final MonitorAnalysesResponse monitorAnalysesRequest = new MonitorAnalysesResponse(details,
					firstRequest.getDisplayName());
			boolean found;

			// Every wrapper is disabled and notified, but only the first wrapper seen for each
			// instrument replaces the cached items.
			for (final RequestWrapper requestWrapper : requests) {
				requestWrapper.setEnabled(false);

				final String instrument = requestWrapper.getInstrumentId();
				found = instruments.add(instrument);

				if (found) {
					subscriptionManager.replaceItems(instrument,
							appRequestId,
							monitorAnalysesRequest.getItems());
				}

				if (isSnapshot) {
					final AnalysisDetail item = monitorAnalysesRequest.getItems().get(0);
					deliverAnalysisItem(item,
							instrument,
							appRequestId,
							requestWrapper.getListener());
				}
				else {
					deliverList(monitorAnalysesRequest.getItems(),
							instrument,
							appRequestId,
							requestWrapper.getListener(),
							null);
				}
			}

			break;
		case MONITOR_ANALYSES_HEADLINES:
			final MonitorHeadlinesRequest monitorHeadlinesRequest = new MonitorHeadlinesRequest(details,
					firstRequest.getDisplayName());

			for (final RequestWrapper rd : requests) {
				rd.setEnabled(false);
				final String instrumentId = rd.getInstrumentId();
				final boolean foundIt = instruments.add(instrumentId);

				if (foundIt) {
					subscriptionManager.replaceEntries(instrumentId,
							appRequestId,
							monitorHeadlinesRequest.getEntries());
				}

				if (isSnapshot) {
					final AnalysisHeadline headline = monitorHeadlinesRequest.getEntries()
							.get(0);
					deliverHeadline(headline,
							instrumentId,
							appRequestId,
							rd.getListener());
				}
				else {
					deliverHeadlines(monitorHeadlinesRequest.getEntries(),
							instrumentId,
							appRequestId,
							rd.getListener());
				}
			}

			break;

		// Every wrapper uses the first wrapper's instrument id, so the cache is replaced once and
		// every listener receives that instrument. Each wrapper's own request supplies the count
		// that is passed as the total.
		case SNAPSHOT_ANALYSES:
			SnapshotAnalysesResponse snapshotApplicationsRequest = new SnapshotAnalysesResponse(details,
					firstRequest.getDisplayName());
			for (final RequestWrapper requestWrapper : requests) {
				requestWrapper.setEnabled(false);
				final String instrument = firstRequest.getInstrumentId();
				found = instruments.add(instrument);
				if (found) {
					subscriptionManager.replaceItems(instrument,
							appRequestId,
							snapshotApplicationsRequest.getItems());
				}

				final NftaCountRequest countRequest = (NftaCountRequest) requestWrapper.getNftaRequest();
				final Integer countInRecord = countRequest.getCount();
				deliverList(snapshotApplicationsRequest.getItems(),
						instrument,
						appRequestId,
						requestWrapper.getListener(),
						countInRecord);
			}
			break;

		// Same flow as the snapshot analyses case, but with headline entries and no total.
		case SNAPSHOT_ANALYSES_HEADLINES:
			SnapshotHeadlinesRequest snapshotHeadlinesRequest = new SnapshotHeadlinesRequest(details,
					firstRequest.getDisplayName());
			for (final RequestWrapper requestWrapper : requests) {
				requestWrapper.setEnabled(false);
				final String instrument = firstRequest.getInstrumentId();
				found = instruments.add(instrument);
				if (found) {
					subscriptionManager.replaceEntries(instrument,
							appRequestId,
							snapshotHeadlinesRequest.getEntries());
				}
				deliverHeadlines(snapshotHeadlinesRequest.getEntries(),
						instrument,
						appRequestId,
						requestWrapper.getListener());
			}
			break;

		case MONITOR_SIGNALS:
			final MonitorSignalsRequest monitorSignalsRequest = new MonitorSignalsRequest(details,
					firstRequest.getDisplayName());
			break;

		case SNAPSHOT_SIGNALS:
			final SnapshotSignalsResult monitorSignalsUpdateRequest = new SnapshotSignalsResult(details,
					firstRequest.getDisplayName());
			break;

		case MONITOR_SIGNALS_HEADLINES:
			final MonitorSignalsHeadlinesRequest mshr = new MonitorSignalsHeadlinesRequest(
					details, firstRequest.getDisplayName());
			break;

		case SNAPSHOT_SIGNALS_HEADLINES:
			final SnapshotSignalsHeadlinesResult snapshotSHResult = new SnapshotSignalsHeadlinesResult(
					details, firstRequest.getDisplayName());
			break;

		default:
			break;
		}
	}

	// handles text responses: analysis, analysis story, signals story and signal
	public final void dispatchText(
			List<RequestWrapper> requests,
			String appRecord,
			int requestId)
			throws JSONException
	{
		flushListener();

		// The first wrapper's request decides the type for all wrappers, as in dispatchResponses.
		final RequestWrapper firstRequest = requests.get(0);
		NftaRequest.Type type = firstRequest.getNftaRequest().getType();
		// text responses complete the request, so its registration is dropped
		removeRequests(requestId);

		switch (type) {

		case GET_SIGNAL: {
			// signal responses are not handled; only the first request is looked at and this always fails
			final Iterator it = requests.iterator();
			if (!it.hasNext()) {
				break;
			}
			final RequestWrapper rd = (RequestWrapper) it.next();
			rd.setEnabled(false);
			RequestChecks.check(rd.getNftaRequest());
			new StringBuilder().append("{\"rt\":8,\"tf\":");
			throw null;
		}
		case GET_ANALYSIS:
			// Each wrapper builds its own response keyed by its own request. Example: timeframe 5
			// and analysis id 12 give the key {"rt":6,"tf":5,"aid":12}.
			for (final RequestWrapper rd : requests) {
				rd.setEnabled(false);
				final StoryRequest sRequest = (StoryRequest) rd.getNftaRequest();
				AnalysisResponse analysis = new AnalysisResponse(
						appRecord,
						"{\"rt\":6,\"tf\":"
								+ sRequest.getTimeframe() + ",\"aid\":"
								+ sRequest.getAnalysisId() + "}",
						rd.getDisplayName());
				if (rd.getListener() != null) {
					rd.getListener().onSelect(analysis.getAnalysis());
				}
			}
			break;
		case GET_SIGNALS_STORY:
			// One response is parsed for all wrappers, and its story id is passed to each
			// listener's onError.
			final SignalsStoryResponse sresponse = new SignalsStoryResponse(
					appRecord);
			for (final RequestWrapper requestWrapper : requests) {
				requestWrapper.setEnabled(false);
				if (requestWrapper.getListener() != null) {
					requestWrapper.getListener().onError(
							sresponse.getStoryId());
				}
			}
			break;

		case GET_ANALYSIS_STORY:

			// The story id is cached under the first request's analysis id and timeframe before
			// any listener is told.
			final AnalysisStoryResponse response = new AnalysisStoryResponse(
					appRecord);
			final StoryRequest sRequest = (StoryRequest) firstRequest.getNftaRequest();
			subscriptionManager.putRaw(response.getStoryId(),
					sRequest.getAnalysisId(),
					sRequest.getTimeframe());

			for (final RequestWrapper rd : requests) {
				rd.setEnabled(false);

				if (rd.getListener() != null) {
					rd.getListener().onMessage(response.getStoryId());
				}
			}
			break;
		case OTHER:
			for (final RequestWrapper rd : requests) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Collects every application request id and removes them from the feed client in one call,
	 * then empties all three maps, all under the lock. With nothing registered, an empty array is
	 * passed.
	 */
	public void clearAll() {
		synchronized (lock) {
			final Set keys = requestKeys.keySet();
			final int[] result = new int[keys.size()];

			int index = 0;
			for (final Iterator it = keys.iterator(); it.hasNext();) {
				result[index] = ((Integer) it.next()).intValue();
				index++;
			}

			feedClient.removeIds(result);
			requestKeys.clear();
			pendingRequests.clear();
			requestIds.clear();
		}
	}

	/**
	 * removeRequests takes the same lock again, which Java's reentrant monitors allow.
	 */
	public final void releaseRequest(int requestId) {
		synchronized (lock) {
			removeRequests(requestId);
			feedClient.removeId(requestId);
		}
	}

	/**
	 * Removes only the wrappers whose listener equals the given one, so a null listener removes
	 * none. The registration and feed id are released once the list is empty, or when no list
	 * exists for the id.
	 */
	public final void removeHandler(int id, TradeUpdateListener listener) {
		synchronized (lock) {
			final Integer requestId = (Integer) requestKeys.get(id);
			if (requestId != null) {
				// find the qualified collection containing the requests
				final List requests = (List) pendingRequests.get(requestId);

				if (requests != null) {
					for (int i = 0; i < requests.size(); i++) {
						final RequestWrapper wrapper = (RequestWrapper) requests.get(i);
						if ((listener != null) && listener.equals(wrapper.getListener())) {
							requests.remove(i);
							// Stepping back one index keeps the element that shifted into the
							// removed slot from being skipped.
							i--;
						}
					}

					if (requests.isEmpty()) {
						releaseRequest(id);
					}
				}
				else {
					releaseRequest(id);
				}
			}
		}
	}

	/**
	 * Removes the application id entry, the wrapper list and every wrapper entry for that internal
	 * id. The issue methods store the same Integer object in requestIds and requestKeys, so the
	 * identity check matches them. Returns null when the id is unknown.
	 */
	public final List removeRequests(int requestId) {
		synchronized (lock) {
			List requests = null;
			final Integer requestKey = (Integer) requestKeys.remove(Integer.valueOf(requestId));
			if (requestKey != null) {
				requests = (List) pendingRequests.remove(requestKey);

				for (final Iterator it = requestIds.entrySet().iterator(); it.hasNext();) {
					final Map.Entry entry = (Map.Entry) it.next();
					if (entry.getValue() == requestKey) {
						it.remove();
					}
				}
			}
			return requests;
		}
	}

	public void shutdown() {
		this.clearAll();
		this.subscriptionManager.clear();
	}

	/**
	 * The first time an equal wrapper is seen, it gets a new internal id and an application id
	 * from putId, keyed by the payload, "|" and the display name. A missing application id throws.
	 * Later wrappers join the existing list and copy the head's enabled flag, and a different
	 * instrument id is registered as an alias.
	 */
	public final void issueMonitorRequest(RequestWrapper wrapper, String displayName) {
		synchronized (lock) {
			wrapper.setDisplayName(displayName);

			Integer wrapId = (Integer) this.requestIds.get(wrapper);
			if (wrapId == null) {
				wrapId = idCounter.getAndIncrement();
				requestIds.put(wrapper, wrapId);
				Integer appId = feedClient.putId(wrapper.getNftaRequest().getPayload().toString() + "|" + displayName,
						1);
				wrapper.setAppReqId(appId);
				if (wrapper.hasAppReqId()) {
					requestKeys.put(wrapper.getAppReqId(), wrapId);
				}
				else {
					throw new RuntimeException("Application broke the contract, request id not set during issueMonitorHeadlines()");
				}
			}

			List wrappers = (List) pendingRequests.get(wrapId);
			if (wrappers == null) {
				wrappers = new ArrayList();
				pendingRequests.put(wrapId, wrappers);
			}
			else {
				final RequestWrapper head = (RequestWrapper) wrappers.get(0);
				wrapper.setEnabled(head.getEnabled());

				if (!head.getInstrumentId().equals(wrapper.getInstrumentId())) {
					// register the new instrument id as an alias of the existing one
					subscriptionManager.aliasKey(
							head.getInstrumentId(),
							wrapper.getInstrumentId());
				}
			}

			wrappers.add(wrapper);
		}
	}

	/**
	 * Works like issueMonitorRequest, but the application id comes from lookupId with a record
	 * whose title is the payload|displayName key. New wrappers here do not copy the head's enabled
	 * flag.
	 */
	public final void issueSearchRequest(RequestWrapper request, String displayName) {
		synchronized (lock) {

			request.setDisplayName(displayName);

			Integer identifier = (Integer) requestIds.get(request);
			if (identifier == null) {
				identifier = idCounter.getAndIncrement();
				requestIds.put(request, identifier);

				final String key = request.getNftaRequest().getPayload().toString() + "|" + displayName;

				OrderRecord record = OrderRecord.builder()
						.level(-1)
						.timestamp(-1)
						.amount(-1)
						.subtitle("")
						.flags((byte) 0)
						.title(key).build();

				Integer appId = feedClient.lookupId(record);
				request.setAppReqId(appId);

				if (request.hasAppReqId()) {
					requestKeys.put(request.getAppReqId(), identifier);
				}
				else {
					throw new RuntimeException("Application broke the contract, request id not set during issueSearchHeadlines()");
				}
			}

			List existingRequests = (List) pendingRequests.get(identifier);
			if (existingRequests == null) {
				existingRequests = new ArrayList();
				pendingRequests.put(identifier, existingRequests);
			}
			else {
				final RequestWrapper head = (RequestWrapper) existingRequests.get(0);
				if (!head.getInstrumentId().equals(request.getInstrumentId())) {
					// register the new instrument id as an alias of the existing one
					subscriptionManager.aliasKey(
							head.getInstrumentId(),
							request.getInstrumentId());
				}
			}
			existingRequests.add(request);
		}
	}

	/**
	 * Works like issueSearchRequest, but the application id comes from idOf on the
	 * payload|displayName key.
	 */
	public final void issueStoryRequest(RequestWrapper request, String displayName) {
		synchronized (lock) {
			request.setDisplayName(displayName);

			Integer identifier = (Integer) requestIds.get(request);

			if (identifier == null) {
				identifier = idCounter.getAndIncrement();

				requestIds.put(request, identifier);

				final String key = request.getNftaRequest().getPayload().toString() + "|" + displayName;
				Integer appId = feedClient.idOf(key);
				request.setAppReqId(appId);

				if (request.hasAppReqId()) {
					requestKeys.put(request.getAppReqId(), identifier);
				}
				else {
					throw new RuntimeException("Application broke the contract, request id not set during issueStory()");
				}
			}

			List existingRequests = (List) pendingRequests.get(identifier);
			if (existingRequests == null) {
				existingRequests = new ArrayList();
				pendingRequests.put(identifier, existingRequests);
			}
			else {
				final RequestWrapper head = (RequestWrapper) existingRequests.get(0);
				if (!head.getInstrumentId().equals(request.getInstrumentId())) {
					// register the new instrument id as an alias of the existing one
					subscriptionManager.aliasKey(
							head.getInstrumentId(),
							request.getInstrumentId());
				}
			}
			existingRequests.add(request);
		}
	}

	/**
	 * Flushed at the start of each dispatch, before any listener is notified.
	 */
	public ListenerCallback listener;
	public void setListener(ListenerCallback listener) {
		this.listener = listener;
	}
}
