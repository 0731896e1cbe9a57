/*
 * Coordinates series requests for a symbol across providers and their partners. Each start method
 * finds an ActiveRequest equal to the params and type or creates one. It then runs one Task2 per
 * partner of every provider in the params' config, trying the other registered configs only when
 * none ran and useOtherSources is set. Tasks for a suspended partner wait in waitingTasks until
 * resume runs them. startRequest and startLastValue hand out a fresh id per call, so several ids
 * can share one ActiveRequest; releaseRequest tears it down when its last listener leaves.
 */
package com.veldefen.nfta.client.custom;

import com.veldefen.nfta.client.requests.NftaRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AnalysesConfig;
import unnamed.AnalysisDetail;
import unnamed.BaseSeriesConfig;
import unnamed.BaseTask;
import unnamed.FeedRequestManager;
import unnamed.InstrumentRequest;
import unnamed.MarketEventListener;
import unnamed.MonitorAnalysesRequest;
import unnamed.MonitorAnalysisParams;
import unnamed.NftaCountRequest;
import unnamed.Partner;
import unnamed.ProviderDto;
import unnamed.ResponseCache;
import unnamed.RequestWrapper;
import unnamed.SnapshotAnalysesRequest;
import unnamed.SnapshotAnalysisParams;
import unnamed.StateChangeListener;
import unnamed.SymbolTable;

public final class RequestManager
{
	/**
	 * All requests are issued through this connection; cache is its subscription manager, taken
	 * once at construction.
	 */
	public final FeedRequestManager connection;
	public final ResponseCache cache;
	/**
	 * Live requests that findExisting searches; guarded by locking the list itself.
	 */
	public final List<ActiveRequest> activeRequests = new ArrayList<ActiveRequest>();
	public final AtomicInteger nextId = new AtomicInteger(1);
	/**
	 * Maps ids handed out by the start methods to their requests; one request can appear under
	 * several ids.
	 */
	public final Map<Integer, ActiveRequest> requestsById = new HashMap<Integer, ActiveRequest>();
	/**
	 * Default handler for wrappers issued by registerRequest, HistoryTask and ValueTask.
	 */
	public final ResponseHandler responseHandler = new ResponseHandler(this);

	// Source suspension
	public final Set<Partner> suspended = Collections.synchronizedSet(new HashSet<Partner>());
	/**
	 * State listeners told of suspend and resume; guarded by locking the set itself.
	 */
	public final Set<StateChangeListener> listeners = new HashSet<StateChangeListener>();
	/**
	 * Tasks created for a suspended partner, kept per partner until removeSuspended runs them.
	 */
	public final Map<Partner, List<Task2>> waitingTasks = new HashMap<Partner, List<Task2>>();

	/**
	 * Gates replay of cached data to listeners: series and last-value callbacks only fire when
	 * true, while the failure reports in startRequest and startLastValue are sent regardless.
	 */
	public boolean notifyEnabled = false;
	
	/**
	 * Fallback configs; a HashSet has no fixed iteration order, so the order in which fallbacks
	 * are tried is not fixed.
	 */
	public final Set<AnalysesConfig> sources =
		Collections.synchronizedSet(new HashSet<AnalysesConfig>());

	public RequestManager(final SymbolTable desc)
	{
		this(new FeedRequestManager(desc));
	}

	public RequestManager(final FeedRequestManager connection)
	{
		this.connection = connection;
		this.cache = connection.getSubscriptionManager();
	}
	
	// just a shortcut
	public boolean isListening(final BaseSeriesConfig params, final MarketEventListener listener)
	{
		if (params == null)
			throw new NullPointerException("Params cannot be null");
		
		return isListeningFor(params, listener, Type.MONITOR_FULL_ANALYSES);
	}
	
	public final boolean isListeningFor(final BaseSeriesConfig params, final MarketEventListener listener, final Type type)
	{
		// A null listener asks only whether a matching request exists; otherwise the listener must
		// be in its list, compared with equals.
		final ActiveRequest req = findExisting(params, 1, type);
		if (req != null)
		{
			if (listener == null)
				return true;
			
			synchronized (req.listeners)
			{
				for (final MarketEventListener i : req.listeners)
				{
					if (listener.equals(i))
						return true;
				}
			}
		}
		
		return false;
	}

	public boolean isSatisfiable(final MonitorAnalysisParams p)
	{
		// With no filters or an incomplete cache the request cannot be ruled out yet, so it counts
		// as satisfiable; otherwise at least one filtered market key must exist.
		if (hasNoFilters(p))
			return true;

		if (!this.cache.isComplete())
			return true;

		boolean ok = true;
		final List<ResponseCache.MarketKey> filtered =
			this.cache.findFiltered(p.getRic(), p.getMic(), p.getTicker(), p.getIsin());
		if (filtered == null || filtered.size() <= 0)
			ok = false;

		return ok;
	}

	public final boolean checkAnalysis(final String symbol, final String source, final int nftaId, final MonitorAnalysisParams p)
	{
		// Same early exits as isSatisfiable: no filters or an incomplete cache let every id pass.
		if (hasNoFilters(p))
			return true;

		if (!this.cache.isComplete())
			return true;

		boolean ok = false;

		final List<ResponseCache.MarketKey> filtered =
			this.cache.findFiltered(p.getRic(), p.getMic(), p.getTicker(), p.getIsin());

		if (filtered == null || filtered.size() <= 0)
			return false;

		// The key is found by equality with one built from symbol and source; a found key passes
		// only if its id set holds nftaId.
		final int idx = filtered.indexOf(new ResponseCache.MarketKey(symbol, source));

		if (idx >= 0) // found
		{
			final ResponseCache.MarketKey mk = filtered.get(idx);
			if (mk.getIds().contains(nftaId))
			{
				ok = true;
			}
		}
		else
		// compute
		{
			// With no key, the cached event list for this id is filtered into the cache and the
			// lookup is repeated on the list fetched above; with no cached events the id fails.
			final List events = this.cache.getCachedList(nftaId, symbol, source);
			if (events != null)
			{
				// put result in cache
				this.cache.computeFiltered(events, p.getRic(), p.getMic(), p.getTicker(), p.getIsin(), symbol, source, nftaId);
				final int index = filtered.indexOf(new ResponseCache.MarketKey(symbol, source));

				if (index >= 0) // found
				{
					final ResponseCache.MarketKey mk = filtered.get(index);
					if (mk.getIds().contains(nftaId))
					{
						ok = true;
					}
				}
			}
		}

		return ok;
	}

	public boolean isActive(final Partner p)
	{
		return !this.suspended.contains(p);
	}

	public final boolean hasNoFilters(final MonitorAnalysisParams p)
	{
		// mic alone is not a filter; applyFields only sends it together with a ticker or isin.
		return p.getRic() == null && p.getTicker() == null && p.getIsin() == null;
	}

	public void dispose()
	{
		// Local bookkeeping and connection state are cleared before the connection is shut down.
		clearAll();
		this.connection.shutdown();
	}

	public void requestMore(final int id, final int nftaId, int count)
	{
		// Unknown ids and requests of other types are ignored.
		final ActiveRequest req = this.requestsById.get(id);
		if (req != null && req.type == Type.MONITOR_FULL_ANALYSES)
		{
			final BaseTask analysis = (BaseTask) req.params;
			final AnalysesConfig pbConfig = (AnalysesConfig) analysis.config;
			final int max = pbConfig.getMaxCount();
			final int[] counts = req.counts;
			final int current = counts[nftaId];
			// A request already at its configured maximum gets the cached items back with the
			// complete flag set, and nothing new is fetched.
			if (current >= max)
			{
				analysis.listener.onSeriesUpdated(
					analysis.symbolKey, nftaId, this.cache.getItems(analysis.symbolKey, nftaId), true);
				return;
			}
			// never go beyond the configured maximum
			if (current + count > max)
				count = max - current;
			// Example: max 500, current 450 and count 100 give count 50 and counts[nftaId] 500;
			// counts records what was asked for, before any reply.
			counts[nftaId] = current + count;
			// The params' own config goes first; other configs are tried only if no partner in it
			// ran, stopping at the first that runs one.
			if (!requestMoreFrom(nftaId, count, req, analysis, pbConfig) && analysis.useOtherSources)
			{
				for (final AnalysesConfig config : this.sources)
				{
					if (config.equals(pbConfig))
						continue;

					if (requestMoreFrom(nftaId, count, req, analysis, config))
						return;
				}
			}
		}
	}

	public final boolean requestMoreFrom(
		final int nftaId,
		final int count,
		final ActiveRequest req,
		final BaseTask analysis,
		final AnalysesConfig config)
	{
		final List<ProviderDto> exchanges = config.getProviders();
		// The cached list is read once and shared by every HistoryTask built here, and count
		// becomes each task's startIndex. The result is true only if some task ran at once; queued
		// tasks do not count.
		final List<AnalysisDetail> items = this.cache.getItems(analysis.symbolKey, nftaId);
		boolean ok = false;
		for (final ProviderDto exchange : exchanges)
		{
			final List<Partner> sources = exchange.getPartners();
			for (final Partner source : sources)
			{
				final Task2 t = new HistoryTask(this, req, source, exchange, count, items, nftaId, analysis);
				if (this.suspended.contains(source))
					addWaitingTask(source, t);
				else
				{
					t.execute();
					ok = true;
				}
			}
		}
		return ok;
	}

	public int startRequest(final MonitorAnalysisParams pbLocal)
	{
		// -1 signals failure; ids from nextRequestId start at 1 and go up, so they never clash
		// with it.
		if (pbLocal.symbolKey == null)
			return -1;

		boolean ok = false;

		final Type type = Type.MONITOR_FULL_ANALYSES;
		ActiveRequest req = findExisting(pbLocal, 1, type);
		if (req == null)
		{
			// A new request takes minCount from the params and gets one ValueTask per partner,
			// queued for suspended ones.
			req = newRequest(pbLocal, type, pbLocal.minCount);
			final AnalysesConfig pbConfig = (AnalysesConfig) pbLocal.config;
			ok = runSources(pbLocal, req, pbConfig);
			if (!ok && pbLocal.useOtherSources)
			{
				for (final AnalysesConfig config: this.sources)
				{
					if (config.equals(pbConfig))
						continue;

					ok = runSources(pbLocal, req, config);
					if (ok)
						break;
				}
			}
			if (!ok)
			{
				// Nothing ran anywhere: the request is dropped before an id is mapped, and the
				// listener hears a failure for every nfta id.
				removeRequest(req);
				if (pbLocal.listener != null)
				{
					final int[] nftaIds = NftaRequest.getNftaIds();
					for (final int i : nftaIds)
						pbLocal.listener.onRequestFailed(pbLocal.getSymbol(), i);
				}
				return -1;
			}
		}
		else
		{
			// add to listeners
			synchronized (req.listeners)
			{
				if (pbLocal.listener != null)
					req.listeners.add(pbLocal.listener);
				
				// notify last known values
				final int[] nftaIds = NftaRequest.getNftaIds();
				for (final int id : nftaIds)
				{
					if (req.isFailed(id))
					{
						if (pbLocal.listener != null)
							pbLocal.listener.onRequestFailed(pbLocal.getSymbol(), id);
					}
					else
					{
						// Example: counts[id] 20 and minCount 50 set counts[id] to 50 and dispatch
						// RetryTasks for the missing 30.
						final int current = req.counts[id];
						// request the missing items
						if (current < pbLocal.minCount)
						{
							req.counts[id] = pbLocal.minCount;
							dispatchRange(pbLocal, pbLocal.minCount - current, id, req);
						}
						else
						{
							if (this.notifyEnabled && pbLocal.listener != null)
							{
								final List<AnalysisDetail> events = this.cache.getItems(pbLocal.getSymbol(), id);
								if (events != null && !events.isEmpty())
									pbLocal.listener.onSeriesUpdated(
										pbLocal.symbolKey, id, events, req.counts[id] <= events.size());
							}
						}
					}
				}
			}
		}
		// Each call gets its own id even when it joined an existing request, so release is tracked
		// per caller id.
		final int id = nextRequestId();

		synchronized (this.requestsById)
		{
			this.requestsById.put(id, req);
		}
		return id;
	}

	public final boolean runSources(
		final MonitorAnalysisParams pbLocal,
		final ActiveRequest req,
		final AnalysesConfig config)
	{
		boolean ok = false;
		final List<ProviderDto> exchanges = config.getProviders();
		for (final ProviderDto exchange : exchanges)
		{
			final List<Partner> sources = exchange.getPartners();
			for (final Partner source : sources)
			{
				final Task2 t = new ValueTask(this, req, exchange, source, pbLocal);
				if (this.suspended.contains(source))
					addWaitingTask(source, t);
				else
				{
					t.execute();
					ok = true;
				}
			}
		}
		return ok;
	}

	public int startLastValue(final MonitorAnalysisParams pbLocal)
	{
		if (pbLocal.symbolKey == null)
			return -1;

		// Unlike startRequest, filters that match no market key reject the call up front.
		if (!isSatisfiable(pbLocal))
			return -1;

		boolean ok = false;

		final Type type = Type.MONITOR_LAST_ANALYSIS;
		ActiveRequest req = findExisting(pbLocal, 1, type);
		if (req == null)
		{
			req = newRequest(pbLocal, type, 1);
			// getAllLatest lists entries in getNftaIds order, so the seed is the first cached item
			// of the first id that has any; the cast below relies on create returning a
			// LastAnalysisRequest for this type.
			final List<AnalysisDetail> all = getAllLatest(pbLocal.getSymbol());
			if (!all.isEmpty())
			{
				final AnalysisDetail ad = all.get(0);

				final LastAnalysisRequest r = (LastAnalysisRequest) req;
				r.setTimestamp(ad.getTimestamp());
				r.setNftaId(ad.getNewsId().getTfCode());

				if (this.notifyEnabled)
				{
					if (pbLocal.listener != null)
					{
						pbLocal.listener.onMessage(pbLocal.getSymbol(),
							ad.getNewsId().getTfCode(), ad);
					}
				}
			}

			// start the request anyway
			final AnalysesConfig pbConfig = (AnalysesConfig) pbLocal.config;
			ok = runLastSources(pbLocal, req, pbConfig);
			if (!ok && pbLocal.useOtherSources)
			{
				for (final AnalysesConfig config: this.sources)
				{
					if (config.equals(pbConfig))
						continue;

					ok = runLastSources(pbLocal, req, config);
					if (ok)
						break;
				}
			}

			// request still can fail
			if (!ok)
			{
				removeRequest(req);
				final int[] nftaIds = NftaRequest.getNftaIds();
				if (pbLocal.listener != null)
				{
					for (final int i : nftaIds)
						pbLocal.listener.onRequestFailed(pbLocal.getSymbol(), i);
				}
				return -1;
			}
		}
		else
		{
			// add to listeners
			synchronized (req.listeners)
			{
				req.listeners.add(pbLocal.listener);
				final LastAnalysisRequest r = (LastAnalysisRequest) req;
				final int id = r.getNftaId();
				if (pbLocal.listener != null)
				{
					// A stored nfta id of -1 is reported as a failure with id -1; otherwise the
					// cached latest value is replayed when notifications are on.
					if (id != -1)
					{
						if (this.notifyEnabled)
							pbLocal.listener.onMessage(
								pbLocal.getSymbol(),
								id,
								getLatest(pbLocal.getSymbol(), id));
					}
					else
						pbLocal.listener.onRequestFailed(pbLocal.getSymbol(), -1);
				}
			}
		}
		final int id = nextRequestId();
		synchronized (this.requestsById)
		{
			this.requestsById.put(id, req);
		}
		return id;
	}

	public final boolean runLastSources(
		final MonitorAnalysisParams pbLocal,
		final ActiveRequest req,
		final AnalysesConfig config)
	{
		boolean ok = false;
		final List<ProviderDto> exchanges = config.getProviders();
		for (final ProviderDto exchange : exchanges)
		{
			final List<Partner> sources = exchange.getPartners();
			for (final Partner source : sources)
			{
				final Task2 t = new FallbackTask(this, req, exchange, source, pbLocal);
				if (this.suspended.contains(source))
					addWaitingTask(source, t);
				else
				{
					t.execute();
					ok = true;
				}
			}
		}
		return ok;
	}

	public final void notifyListeners(final Partner p, final boolean b)
	{
		try
		{
			// Listeners are called on a copy taken under the lock; their exceptions are printed,
			// not passed back to suspend or resume.
			synchronized (this.listeners)
			{
				final Set<StateChangeListener> copy = new HashSet<StateChangeListener>(this.listeners);
				for (final StateChangeListener l : copy)
					l.onStateChanged(p, b);
			}
		}
		catch (final Exception x)
		{
			x.printStackTrace();
		}
	}

	public final void removeTasksFor(final ActiveRequest request)
	{
		synchronized (this.waitingTasks)
		{
			final Set<Map.Entry<Partner, List<Task2>>> s = this.waitingTasks.entrySet();

			for (final Map.Entry<Partner, List<Task2>> e : s)
			{
				final List<Task2> list = e.getValue();
				// Walking backwards keeps remove(n) from shifting entries not yet visited; emptied
				// lists stay in the map.
				for (int n = list.size() - 1; n >= 0; n--)
				{
					final Task2 t = list.get(n);
					if (request.equals(t.request))
						list.remove(n);
				}
			}
		}
	}

	public void detachListener(final int id, final MarketEventListener listener)
	{
		// Only drops the listener; unlike releaseRequest it leaves the request and its handlers in
		// place even when no listener is left.
		final ActiveRequest ar = this.requestsById.get(id);
		if (ar != null)
		{
			synchronized (ar.listeners)
			{
				ar.listeners.remove(listener);
			}
		}
	}

	public void releaseRequest(final int id, final MarketEventListener listener)
	{
		final ActiveRequest ar = this.requestsById.get(id);
		if (ar != null)
		{
			synchronized (ar.listeners)
			{
				ar.listeners.remove(listener);
				// With the last listener gone the request is torn down: handlers for each recorded
				// wrapper are removed from the connection, then the id mapping, the active entry
				// and any waiting tasks.
				if (ar.listeners.isEmpty())
				{
					synchronized (ar.wrappers)
					{
						for (final RequestWrapper w : ar.wrappers)
						{
							this.connection.removeHandler(
								w.getAppReqId(), w.getListener());
						}
					}
					synchronized (this.requestsById)
					{
						this.requestsById.remove(id);
					}
					synchronized (this.activeRequests)
					{
						this.activeRequests.remove(ar);
					}

					removeTasksFor(ar);
				}
			}
		}
	}

	/**
	 * The client as event source: listeners registered here are told by notifyListeners when a
	 * partner is suspended or resumed.
	 */
	public RequestManager getEventBus()
	{
		return this;
	}

	public void register(final StateChangeListener listener)
	{
		synchronized (this.listeners)
		{
			this.listeners.add(listener);
		}
	}

	public void removeListener(final StateChangeListener listener)
	{
		synchronized (this.listeners)
		{
			this.listeners.remove(listener);
		}
	}

	public void removeRequest(final ActiveRequest request)
	{
		synchronized (this.activeRequests)
		{
			// Unlike releaseRequest this leaves requestsById and connection handlers alone; the
			// start methods call it on failure before mapping any id.
			this.activeRequests.remove(request);
		}

		removeTasksFor(request);
	}

	public void setNotifyEnabled(final boolean b)
	{
		this.notifyEnabled = b;
	}

	public void clearAll()
	{
		// Clears the connection first, then local bookkeeping; suspensions and state listeners are
		// kept.
		this.connection.clearAll();
		synchronized (this.activeRequests)
		{
			this.activeRequests.clear();
		}
		synchronized (this.requestsById)
		{
			this.requestsById.clear();
		}
		synchronized (this.waitingTasks)
		{
			this.waitingTasks.clear();
		}
	}

	public final void dispatchAll(final BaseTask analysis, final int[] counts, final ActiveRequest req)
	{
		final int[] nftaIds = NftaRequest.getNftaIds();
		// Re-requests, per nfta id, the full count already recorded for the request.
		for (final int id : nftaIds)
			dispatchRange(analysis, counts[id], id, req);
	}

	public final void dispatchRange(
		final BaseTask analysis,
		final int count,
		final int nftaId,
		final ActiveRequest req)
	{
		boolean ok = false;
		final AnalysesConfig pbConfig = (AnalysesConfig) analysis.config;
		ok = dispatchSource(analysis, count, nftaId, req, pbConfig);
		// Same fallback as requestMore, but the result is dropped, so a total failure reports
		// nothing.
		if (!ok && analysis.useOtherSources)
		{
			for (final AnalysesConfig config : this.sources)
			{
				if (config.equals(pbConfig))
					continue;

				ok = dispatchSource(analysis, count, nftaId, req, config);
				if (ok)
					break;
			}
		}
	}

	public final boolean dispatchSource(
		final BaseTask analysis,
		final int count,
		final int nftaId,
		final ActiveRequest req,
		final AnalysesConfig config)
	{
		boolean ok = false;
		final List<ProviderDto> exchanges = config.getProviders();
		for (final ProviderDto exchange : exchanges)
		{
			final List<Partner> sources = exchange.getPartners();
			for (final Partner source : sources)
			{
				final Task2 t = new RetryTask(this, req, source, exchange, analysis, nftaId, count);
				if (this.suspended.contains(source))
					addWaitingTask(source, t);
				else
				{
					t.execute();
					ok = true;
				}
			}
		}
		return ok;
	}

	/*
	 * Dispatches the monitor full analyses requests again
	 */
	public void dispatchPending()
	{
		final List<ActiveRequest> list;

		synchronized (this.activeRequests)
		{
			list = new ArrayList<ActiveRequest>(this.activeRequests);
		}

		for (final ActiveRequest request : list)
		{
			// Only full-analyses requests are re-dispatched; last-value and snapshot requests are
			// left as they are.
			switch (request.type)
			{
				case MONITOR_FULL_ANALYSES:
					dispatchAll((BaseTask) request.params, request.counts, request);
					break;
					
				default:
					break;
			}
		}
	}

	public boolean startSnapshot(final SnapshotAnalysisParams ss)
	{
		boolean ok = false;
		final Type type = Type.SNAPSHOT_TEST_ANALYSES;
		ActiveRequest req = findExisting(ss, 1, type);
		if (req == null)
		{
			req = newRequest(ss, type, 1);
			final AnalysesConfig pbConfig = (AnalysesConfig) ss.config;
			ok = runSnapshotSources(ss, req, pbConfig);

			if (!ok)
			{
				if (ss.useOtherSources)
				{
					for (final AnalysesConfig config: this.sources)
					{
						if (config.equals(pbConfig))
							continue;

						ok = runSnapshotSources(ss, req, config);
						if (ok)
							break;
					}
				}
			}
			if (!ok)
			{
				removeRequest(req);
				if (ss.listener != null)
				{
					final int[] nftaIds = NftaRequest.getNftaIds();
					for (final int i : nftaIds)
						ss.listener.onRequestFailed(ss.getSymbol(), i);
				}
			}
		}
		else
		{
			if (ss.listener != null)
			{
				synchronized (req.listeners)
				{
					req.listeners.add(ss.listener);
				}
			}
		}
		return ok;
	}

	public final boolean runSnapshotSources(
		final SnapshotAnalysisParams ss,
		final ActiveRequest req,
		final AnalysesConfig pbConfig)
	{
		boolean ok = false;
		final List<ProviderDto> sources = pbConfig.getProviders();
		for (final ProviderDto exchange : sources)
		{
			final List<Partner> e = exchange.getPartners();
			for (final Partner source : e)
			{
				// req is passed both as the task's request and as the request MonitorTask removes
				// once it answers from the cache.
				final Task2 t = new MonitorTask(this, req, ss, req, source, exchange);
				if (this.suspended.contains(source))
					addWaitingTask(source, t);
				else
				{
					t.execute();
					ok = true;
				}
			}
		}
		return ok;
	}

	public boolean addSource(final AnalysesConfig pbLocal)
	{
		return this.sources.add(pbLocal);
	}

	public void addListener(final StateChangeListener stateListener)
	{
		synchronized (this.listeners)
		{
			this.listeners.add(stateListener);
		}
	}

	public final ActiveRequest newRequest(final BaseSeriesConfig p, final Type type, final int minCount)
	{
		// Registered at once, so later findExisting calls for the same params and type join it.
		final ActiveRequest req = ActiveRequest.create(p, type, p.listener, minCount);
		synchronized (this.activeRequests)
		{
			this.activeRequests.add(req);
		}
		return req;
	}

	public final MonitorAnalysesRequest newValueFeed(
		final int id, final String ric, final MonitorAnalysisParams p)
	{
		final MonitorAnalysesRequest request = new MonitorAnalysesRequest(id, ric);
		applyFields(p, request);
		return request;
	}

	public void suspend(final Partner p)
	{
		addSuspended(p);
	}

	public final void registerRequest(
		final BaseTask analysis,
		final int nftaId,
		final String ticker,
		final String source,
		final int minCount,
		final List<RequestWrapper> reqList)
	{
		final List<AnalysisDetail> events = this.cache.getItems(analysis.getSymbol(), nftaId);

		final GregorianCalendar gcf = new GregorianCalendar();
		// Defaults ask for minCount items from a fixed early start time up to now.
		long endTime =gcf.getTimeInMillis();
		long startTime = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();
		int count = minCount;
		if (events != null && !events.isEmpty())
		{
			// Enough cached items: fetch from one second before the first item with count 1000,
			// e.g. a first timestamp of 300 s gives a start of 299000 ms. Too few: end at the last
			// item and ask for one more, e.g. minCount 50 with 20 cached asks for 51.
			if (events.size() >= count)
			{
				startTime = events.get(0).getTimestamp() * 1000L - 1000L;
				count = 1000;
			}
			else
			{
				endTime = events.get(events.size() - 1).getTimestamp() * 1000L;
				count++;
			}
		}
		final SnapshotAnalysesRequest request = new SnapshotAnalysesRequest(nftaId, ticker);
		applyRange(request, analysis, endTime, startTime, count);
		final RequestWrapper wrapper = new RequestWrapper(request, analysis.getSymbol(), this.responseHandler);
		// Recording the wrapper in reqList lets releaseRequest remove its handler; RetryTask and
		// ValueTask pass null.
		if (reqList != null)
		{
			synchronized (reqList)
			{
				reqList.add(wrapper);
			}
		}
		this.connection.issueSearchRequest(wrapper, source);
	}

	public void resume(final Partner p)
	{
		removeSuspended(p);
	}

	public final void addWaitingTask(final Partner p, final Task2 task)
	{
		synchronized (this.waitingTasks)
		{
			List<Task2> list = this.waitingTasks.get(p);
			if (list == null)
			{
				list = new ArrayList<Task2>();
				this.waitingTasks.put(p, list);
			}

			list.add(task);
		}
	}

	public final void applyFields(final BaseTask analysis, final InstrumentRequest request)
	{
		// Identifier precedence is ric, then ticker, then isin; mic goes only with ticker or isin,
		// and with none of the three the request is left untouched.
		final String ric = analysis.ric;
		if (ric != null)
			request.setRic(ric);
		else
		{
			if (analysis.ticker != null)
			{
				request.setMic(analysis.mic);
				request.setTicker(analysis.ticker);
			}
			else
			{
				if (analysis.isin != null)
				{
					request.setMic(analysis.mic);
					request.setIsin(analysis.isin);
				}
			}
		}
	}

	public final void applyRange(
		final NftaCountRequest request,
		final BaseTask analysis,
		final long endTime,
		final long startTime,
		final int count)
	{
		request.setEndTime(endTime);
		request.setStartTime(startTime);
		request.setCount(count);
		applyFields(analysis, request);
	}

	public final int nextRequestId()
	{
		return this.nextId.getAndIncrement();
	}

	public FeedRequestManager getConnection()
	{
		return this.connection;
	}

	public final ActiveRequest findExisting(
		final BaseSeriesConfig p,
		final int minCount,
		final Type type)
	{
		final ActiveRequest fake = ActiveRequest.create(p, type, null, minCount);
		synchronized (this.activeRequests)
		{
			// The probe has no listener, so matching rests on ActiveRequest equality; the loop
			// returns the stored instance, not the probe. Every caller shown passes 1 as minCount.
			if (this.activeRequests.contains(fake))
			{
				for (final ActiveRequest r : this.activeRequests)
				{
					if (r.equals(fake))
						return r;
				}
			}
		}
		return null;
	}

	public List<AnalysesConfig> getSources()
	{
		return new ArrayList<AnalysesConfig>(this.sources);
	}

	public AnalysisDetail getLatest(final String ticker, final int id)
	{
		final List<AnalysisDetail> events = this.cache.getItems(ticker, id);
		if (events != null && !events.isEmpty())
			return events.get(0);
		return null;
	}

	public List<AnalysisDetail> getAllLatest(final String ticker)
	{
		final List<AnalysisDetail> details = new ArrayList<AnalysisDetail>();
		final ResponseCache cache = this.connection.getSubscriptionManager();
		
		final int[] nftaIds = NftaRequest.getNftaIds();

		// Locks the cache object while reading every id; the result holds one entry per nfta id
		// with cached items, in getNftaIds order.
		synchronized (cache)
		{
			for (final int id : nftaIds)
			{
				final AnalysisDetail l = getLatest(ticker, id);
				if (l != null)
					details.add(l);
			}
		}
		return details;
	}

	public final void addSuspended(final Partner p)
	{
		// Only a real transition counts: suspending an already suspended partner does nothing and
		// tells no one.
		if (isActive(p))
		{
			this.suspended.add(p);
			notifyListeners(p, false);
		}
	}

	public final void removeSuspended(final Partner p)
	{
		if (!isActive(p))
		{
			// Queued tasks run on this thread in queue order while waitingTasks is locked, before
			// listeners hear that the partner is active.
			this.suspended.remove(p);
			synchronized (this.waitingTasks)
			{
				final List<Task2> list = this.waitingTasks.remove(p);
				if (list != null)
				{
					for (final Task2 t : list)
					{
						t.execute();
					}
				}
			}
			notifyListeners(p, true);
		}
	}

	/**
	 * Inner class bound to a manager, so subclasses call manager.super(request); request is what
	 * removeTasksFor matches on.
	 */
	public abstract class Task2
	{
		public final ActiveRequest request;

		public Task2(final ActiveRequest request)
		{
			this.request = request;
		}

		public abstract void execute();
	}
}
