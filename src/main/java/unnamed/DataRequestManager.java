/*
 * Tracks chart data requests at three levels. Subscriptions are keyed by a packed
 * tag/receiver/index string, and pending monitor entries are grouped under that same key. Requests
 * are also stored by integer id, alongside a separate set of active ids. registerRequest files an
 * entry, then finds or creates the subscription and returns it only for the first pending entry,
 * while unregisterRequest undoes the filing and can drop the subscription. The maps and
 * SparseArray are plain collections with no locking.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataRequestManager {
	public final Map subscriptions;
	public final Map pendingByKey;
	public final SparseArray requestsById;
	public final Set activeIds;

	public DataRequestManager() {
		subscriptions = new HashMap();
		pendingByKey = new HashMap();
		requestsById = new SparseArray();
		activeIds = new HashSet();
	}

	public void addActiveId(Integer id) {
		activeIds.add(id);
	}

	/**
	 * Scans every pending group linearly, matching time scale against the key's index and symbol
	 * against its tag. The receiver is not compared, so entries for the same symbol and scale
	 * under different receivers all match.
	 */
	public List findMatchingRequests(PackedKey cacheKey) {
		if (pendingByKey.size() > 0) {
			List results = new ArrayList();
			Iterator groups = pendingByKey.values().iterator();
			while (groups.hasNext()) {
				List group = (List) groups.next();
				for (int index = 0; index < group.size(); index++) {
					ChartSnapshotMonitor entry = (ChartSnapshotMonitor) group.get(index);
					if (entry.getTimeScale() == cacheKey.getIndex() && entry.getSymbol().equals(cacheKey.getTag())) {
						results.add(entry);
					}
				}
			}
			return results;
		}

		// An empty map returns the shared immutable empty list; only the non-empty path returns a
		// list that callers can add to.
		return Collections.emptyList();
	}

	public boolean hasActiveId(Integer id) {
		return activeIds.contains(id);
	}

	/**
	 * Key order is tag, receiver, index, the same order createSubscription uses with the spec's
	 * tag, market and index.
	 */
	public final SnapshotChartRequest findSubscription(String tag, String receiver, int index) {
		String key = PackedKey.pack(tag, receiver, index);
		return (SnapshotChartRequest) subscriptions.get(key);
	}

	public SnapshotChartRequest createSubscription(SubscriptionSpec spec, OhlcSeries source) {
		SnapshotChartRequest request = new SnapshotChartRequest(spec, source);
		String key = PackedKey.pack(spec.getTag(), spec.getMarket(), spec.getIndex());
		subscriptions.put(key, request);
		return request;
	}

	/**
	 * The entry is appended to its pending group before the subscription lookup, so it stays
	 * pending even when null is returned.
	 */
	public SnapshotChartRequest registerRequest(ChartSnapshotMonitor entry, ChartSeriesInstrument instrument, String receiver, ResultCache cache) {
		String key = PackedKey.pack(entry.getSymbol(), receiver, entry.getTimeScale());

		List list = (List) pendingByKey.get(key);
		if (list == null) {
			list = new ArrayList();
			pendingByKey.put(key, list);
		}

		list.add(entry);

		SnapshotChartRequest request = findSubscription(entry.getSymbol(), receiver, entry.getTimeScale());
		// For example, first 100 and last 160 give a span of 60, which is raised to the registry
		// interval if that is larger: an interval of 200 gives a threshold of 200.
		int spanLength = entry.getLast() - entry.getFirst();
		// the requested span never goes below the configured interval
		int threshold = spanLength;
		if (threshold < ChartStateRegistry.getInstance().getInterval()) {
			threshold = ChartStateRegistry.getInstance().getInterval();
		}

		SubscriptionSpec spec = new SubscriptionSpec(instrument, entry.getSymbol(), receiver, entry.getTimeScale(), threshold);

		// A new subscription is seeded with whatever the cache held for the key, which also
		// removes it from the cache. An existing subscription is given the new spec instead.
		if (request == null) {
			request = createSubscription(spec, cache.removeEntry(spec.getTag(), spec.getMarket(), spec.getIndex()));
		} else {
			request.setChartParameters(spec);
		}

		// only the first pending entry triggers a new request
		if (request.addPendingRequest(entry) > 1) {
			return null;
		}

		return request;
	}

	public void removeActiveId(Integer id) {
		activeIds.remove(id);
	}

	/**
	 * Removes the entry by identity, scanning from the end, and deletes the group once it is empty
	 * so findMatchingRequests no longer sees it.
	 */
	public void unregisterRequest(ChartSnapshotMonitor entry, String receiver) {
		String key = PackedKey.pack(entry.getSymbol(), receiver, entry.getTimeScale());

		List list = (List) pendingByKey.get(key);
		if (list != null) {
			for (int index = list.size() - 1; index >= 0; index--) {
				if (list.get(index) == entry) {
					list.remove(index);
					break;
				}
			}

			if (list.size() == 0) {
				pendingByKey.remove(key);
			}
		}

		SnapshotChartRequest request = findSubscription(entry.getSymbol(), receiver, entry.getTimeScale());
		if (request != null) {
			// The subscription's pending entry is removed only when peekFirstPendingRequest
			// returns an entry whose feed request id is zero or less.
			ChartSnapshotMonitor peek = request.peekFirstPendingRequest(entry.getFeedRequestId());
			if (peek != null && peek.getFeedRequestId() <= 0) {
				int remaining = request.removePendingRequest(entry);
				// When no pending entries remain, the subscription leaves the map; requestsById is
				// not touched here.
				if (remaining == 0) {
					removeSubscription(request.getChartParameters());
				}
			}
		}
	}

	/**
	 * Removes the subscription stored under the spec's packed key and returns nothing.
	 */
	public void removeSubscription(SubscriptionSpec spec) {
		String key = PackedKey.pack(spec.getTag(), spec.getMarket(), spec.getIndex());
		SnapshotChartRequest request = (SnapshotChartRequest) subscriptions.remove(key);
	}

	public SnapshotChartRequest removeRequest(int id) {
		SnapshotChartRequest request = (SnapshotChartRequest) requestsById.get(id);
		requestsById.remove(id);
		return request;
	}

	/**
	 * The id's request is removed first, then pending entries matching its parameters are
	 * collected; an unknown id gives an empty list.
	 */
	public List cancelRequest(int id) {
		SnapshotChartRequest request = removeRequest(id);
		return request == null ? Collections.emptyList() : findMatchingRequests(request.getChartParameters());
	}

	public void putRequest(int index, SnapshotChartRequest request) {
		requestsById.put(index, request);
	}
}
