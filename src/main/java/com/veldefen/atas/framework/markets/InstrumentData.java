/*
 * Holds the latest field values of one instrument on one provider, plus the chart nodes fed from
 * them, keyed by time scale. The price subscription opens when the first counted interest arrives
 * and closes when the count returns to zero, through the InterestTracker callbacks. Each snapshot
 * or update enters PriceState, whose ready flag admits one batch at a time. The batch is pushed to
 * the nodes, copied into stringFields and doubleFields under dataLock, and then reset so the next
 * batch can enter. Creating and removing nodes runs under the tracker's node lock and moves the
 * interest count.
 */
package com.veldefen.atas.framework.markets;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.LinkedHashTable;
import unnamed.LongCache;
import unnamed.MarketDataDispatcher;
import unnamed.DoubleConstants;
import unnamed.InstrumentMetaData;
import unnamed.MonitorPriceRequest;
import unnamed.NullCheck;
import unnamed.MarketDataInterest;
import unnamed.MonitorPriceListener;
import unnamed.TypedValues;
import unnamed.ValueSource;
import unnamed.ChartWindow;

/**
 * Container and broker for the market data of an instrument on a provider.
 */
public class InstrumentData extends InterestTracker {

	/**
	 * Each callback ignores requests other than the current priceSubscription, so results of a
	 * closed or replaced subscription have no effect.
	 */
	public class PriceListener implements MonitorPriceListener {

		@Override
		public void onSuccess(final MonitorPriceRequest request, final ValueSource rsp) {
			if (priceSubscription != request) {
				return;
			}

			// A false return means another batch still holds the stage; this one is dropped, not
			// queued.
			if (!priceState.doApplySnapshot(rsp)) {
				InstrumentData.LOGGER.debug("Price refresh ignored");
				return;
			}

			// Order matters: nodes are started, values are pushed to nodes and stored through
			// doReload, then finishUpdate stops the nodes and frees PriceState for the next batch.
			timestamp = rsp.getTimestamp();
			refreshNodes();
			refreshPriceState();
			finishUpdate();
		}

		@Override
		public void onFailure(final MonitorPriceRequest request, final String error) {
			InstrumentData.LOGGER.debug("Error getting price data (Error: {}). {}", error, InstrumentData.this);
			if (priceSubscription != request) {
				return;
			}

			// A failure of the current subscription wipes the stored values and node state.
			clearData();
			disposeInterests();
		}

		@Override
		public void onProgress(final MonitorPriceRequest request, final TypedValues item) {
			if (priceSubscription != request) {
				return;
			}

			if (!priceState.doApplyUpdate(item)) {
				InstrumentData.LOGGER.debug("Price update ignored");
				return;
			}

			// Unlike a snapshot, an update is forwarded to the nodes with its own timestamp before
			// the shared refresh sequence.
			nodes.onUpdate(timeContext, priceState.doubleValues, doubleFields, priceState.complete, item.getTimestamp());

			timestamp = item.getTimestamp();
			refreshNodes();
			refreshPriceState();
			finishUpdate();
		}

	}

	/**
	 * Staging area for one incoming batch. ready is true while the stage is free; doApplySnapshot
	 * and doApplyUpdate claim it by setting it false, and doReset frees it again.
	 */
	public class PriceState {

		public AtomicBoolean ready;
		/**
		 * Completeness flag taken from the batch and passed to the nodes with each update.
		 */
		public boolean complete;

		public LinkedHashTable stringValues;
		public LinkedHashTable doubleValues;

		/**
		 * Field ids of the staged batch, read pairwise with the values it was built from.
		 */
		public short[] instruments = new short[0];

		/**
		 * True for a snapshot, which replaces the stored fields; false for an update, which merges
		 * into them.
		 */
		public boolean fullUpdate;

		public PriceState() {
			super();

			stringValues = new LinkedHashTable(0);
			doubleValues = new LinkedHashTable(0);

			ready = new AtomicBoolean(true);
			complete = false;
			fullUpdate = false;
		}

		/**
		 * Stores each value under its id as text and as a number, reading ids and values pairwise,
		 * so values must be at least as long as instIds. Null or unparsable text is stored as NaN:
		 * "1.5" gives 1.5, "n/a" gives NaN.
		 */
		public final void collectData(final short[] instIds, final String[] values) {

			instruments = instIds;
			getTimeContext().applyMetaData(instruments, values);

			for (int i = 0; i < instruments.length; i++) {
				final short instrument = instruments[i];
				String svalue = values[i];

				stringValues.put(instrument, svalue);
				Double value;

				if (svalue != null) {
					try {
						value = new Double(svalue);
					} catch (final NumberFormatException e) {
						value = DoubleConstants.NAN;
						try {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("NumberFormatException.collectData {} for {} ", e.getMessage(), instrument);
							}
						} catch (final Throwable ex) {
						}
					}
				} else {
					value = DoubleConstants.NAN;
				}

				doubleValues.put(instrument, value);
			}

		}

		public final boolean doApplySnapshot(final ValueSource rsp) {
			// Only the caller that moves ready from true to false stages data; a concurrent second
			// batch gets false.
			if (ready.compareAndSet(true, false)) {
				collectData(rsp.getShortValues(), rsp.getValues());
				complete = rsp.isEnabled();
				fullUpdate = true;

				return true;
			} else {
				return false;
			}
		}

		public final boolean doApplyUpdate(final TypedValues item) {
			if (ready.compareAndSet(true, false)) {
				collectData(item.getShortValues(), item.getValues());
				complete = item.isSet();
				fullUpdate = false;

				return true;
			} else {
				return false;
			}
		}

		/**
		 * Pushes staged data into the instrument's fields only while the stage is claimed; after
		 * doReset it does nothing.
		 */
		public final void doReload() {
			if (!ready.get()) {
				applyData(instruments, stringValues, doubleValues, fullUpdate);
			}
		}

		/**
		 * Runs only on a claimed stage, so a second reset in a row does nothing. After a snapshot
		 * the tables are replaced, after an update they are emptied in place.
		 */
		public final void doReset() {
			if (ready.compareAndSet(false, true)) {
				if (fullUpdate) {
					stringValues = new LinkedHashTable(0);
					doubleValues = new LinkedHashTable(0);
				} else {
					stringValues.clear();
					doubleValues.clear();
				}
				fullUpdate = false;
			}
		}

	}

	public static final Logger LOGGER = LoggerFactory.getLogger(InstrumentData.class);

	/**
	 * Shared empty array for the id fields.
	 */
	public static final short[] EMPTY = {};
	public final InstrumentMetaData timeContext;

	public final ProviderData provider;

	/**
	 * Set by clearData and cleared again by the next applyData.
	 */
	public boolean dataCleared = false;

	public LinkedHashTable stringFields = new LinkedHashTable(0);
	public LinkedHashTable doubleFields = new LinkedHashTable(0);

	/**
	 * Ids held in the field tables, in the order they arrived.
	 */
	public short[] instrumentIds = EMPTY;
	/**
	 * Ids of the most recently applied batch.
	 */
	public short[] requestedIds = EMPTY;
	public short[] cachedIds = EMPTY;

	/**
	 * List of all the tracked chart data entities for this instrument data.
	 */
	public MarketDataDispatcher nodes = new MarketDataDispatcher();
	public PriceState priceState = new PriceState();
	/**
	 * Taken by clearData and applyData around the field tables and id arrays.
	 */
	public final Lock dataLock = new ReentrantLock();

	/**
	 * Set of all instrument interests for this instrument data.
	 */
	public Map interests = new ConcurrentHashMap();

	public final String symbol;

	/**
	 * Compared by getValueChecked with the calling thread's threadLocalTime.
	 */
	public volatile long lastUpdateTime;

	/**
	 * Time of the last accepted batch; clearData sets it back to zero.
	 */
	public long timestamp = 0;

	public InstrumentData(final ProviderData providerData, final String symbol) {
		super();

		this.provider = providerData;
		this.symbol = symbol;

		timeContext = new InstrumentMetaData();
	}

	/**
	 * Runs under dataLock so it cannot interleave with applyData.
	 */
	private void clearData() {
		getDataLock().lock();
		try {
			nodes.reset();
			// Also frees the PriceState stage, so a batch claimed before the failure does not
			// block later ones.
			priceState.doReset();
			timestamp = 0;
			dataCleared = true;

			instrumentIds = requestedIds = EMPTY;

			stringFields = new LinkedHashTable(0);
			doubleFields = new LinkedHashTable(0);
		} finally {
			getDataLock().unlock();
		}
	}

	/**
	 * Close the price subscription with the provider.
	 */
	public void close() {
		LOGGER.debug("Closing instrument data. {}", this);

		// With no subscription this returns at once, so repeated closes do nothing more.
		if (priceSubscription == null) {
			return;
		}

		LOGGER.debug("Stop monitoring price. {}", this);
		// The provider is told before the field is nulled; after that PriceListener ignores any
		// late callbacks for this request.
		provider.forwardUpdate(priceSubscription);
		priceSubscription = null;
		LOGGER.debug("Stop monitoring price. Done! {}", this);

		provider.removeEntry(this);

		LOGGER.debug("Closing instrument data. Done! {}", this);
	}

	public final void disposeInterests() {
		for (final Iterator iterator = interests.values().iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			final Map.Entry<Object, InstrumentInterest> entry = (Map.Entry<Object, InstrumentInterest>) iterator.next();
			NullCheck.checkNull(entry.getKey());
			final InstrumentInterest interest = entry.getValue();

			// fails for any registered interest
			throw new NullPointerException();
		}
	}

	public final void discardInterests() {
		for (final Iterator iterator = interests.values().iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			final Map.Entry<Object, InstrumentInterest> entry = (Map.Entry<Object, InstrumentInterest>) iterator.next();
			NullCheck.checkNull(entry.getKey());
			final InstrumentInterest interest = entry.getValue();

			// fails for any registered interest
			throw new NullPointerException();
		}
	}

	/**
	 * Final step of each accepted batch: a snapshot goes through releaseInterests, an update
	 * through discardInterests, and doReset then frees the stage.
	 */
	public void finishUpdate() {
		nodes.stopAll();
		if (priceState.fullUpdate) {
			releaseInterests();
		} else {
			discardInterests();
		}

		priceState.doReset();
	}

	public void refreshNodes() {
		nodes.startAll();
	}

	public void refreshPriceState() {

		nodes.releaseAll();
		priceState.doReload();

	}

	public final void releaseInterests() {
		for (final Iterator iterator = interests.values().iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			final Map.Entry<Object, InstrumentInterest> entry = (Map.Entry<Object, InstrumentInterest>) iterator.next();
			NullCheck.checkNull(entry.getKey());
			final InstrumentInterest interest = entry.getValue();

			// fails for any registered interest
			throw new NullPointerException();
		}
	}

	/**
	 * Stores the collected price values, either replacing the fields on a full update or merging them in.
	 */
	public final void applyData(final short[] idArray, final LinkedHashTable stringValues, final LinkedHashTable doubleValues, final boolean fullUpdate) {

		getDataLock().lock();

		try {
			dataCleared = false;

			requestedIds = idArray;

			// Incremental updates merge ids one at a time; a full update replaces everything.
			if (!fullUpdate) {
				for (final short metaFieldId : idArray) {
					// Incremental update: an id not yet held in the field tables is appended to
					// instrumentIds. Example: {1,2} merged with {2,5} gives {1,2,5}.
					if (stringFields.put(metaFieldId, (String) stringValues.get(metaFieldId)) == null && doubleFields.get(metaFieldId) == null) {
						final short[] ids = new short[instrumentIds.length + 1];
						System.arraycopy(instrumentIds, 0, ids, 0, instrumentIds.length);
						ids[instrumentIds.length] = metaFieldId;
						instrumentIds = ids;
					}
					// Written only after the membership test above, because storing it first would
					// make doubleFields.get non-null and skip appending the new id.
					doubleFields.put(metaFieldId, (Double) doubleValues.get(metaFieldId));
				}
			} else {
				// A full update takes a copy of idArray and clones of the staged tables, so the
				// later PriceState reset leaves the stored fields intact.
				instrumentIds = new short[idArray.length];
				System.arraycopy(idArray, 0, instrumentIds, 0, instrumentIds.length);
				stringFields = stringValues.clone();
				doubleFields = doubleValues.clone();
			}
		} finally {
			getDataLock().unlock();
		}

	}

	public final Lock getDataLock() {
		return dataLock;
	}

	/**
	 * Get or create chart data node for requested time scale.
	 * 
	 * @param timeScale
	 *            the time scale in seconds
	 * @return a chart data
	 */
	public final ChartData getOrCreateNode(final int timeScale) {
		// Lookup and insert happen under one lock, so concurrent callers for the same scale share
		// one node and the count rises once per node.
		getNodeWriteLock().lock();
		try {
			final Integer key = timeScale;
			ChartData node = this.nodes.getMarket(key);
			if (node == null) {
				node = new ChartData(this, timeScale);
				this.nodes.putMarket(key, node);
				// Each node counts as one interest; the first one opens the price subscription
				// through onInterestGained.
				increaseInterest();
			}
			return node;
		} finally {
			getNodeWriteLock().unlock();
		}
	}

	/**
	 * Creates and registers a new chart data window for the given time scale and window request.
	 * 
	 * @param timeScale
	 *            the time scale of the window
	 */
	public ChartWindowDataHandler createWindow(final int timeScale, final ChartWindow window) {
		ChartWindowDataHandler dataWindow = null;

		getNodeWriteLock().lock();
		try {
			// Windows are added without a scale key and do not raise the interest count, unlike
			// nodes from getOrCreateNode.
			dataWindow = new ChartWindowDataHandler(this, timeScale, window);
			nodes.addMarket(dataWindow);
		} finally {
			getNodeWriteLock().unlock();
		}

		return dataWindow;
	}

	public final double getDoubleValue(final short symbolData) {
		final Double object = (Double) doubleFields.get(symbolData);

		// NaN when no value is known for the field
		return object == null ? Double.NaN : object;
	}

	/**
	 * Get chart data node for requested time scale, creating it when missing.
	 * 
	 * @param timeScale
	 *            the time scale in seconds
	 * @return a chart data
	 */
	public ChartData getNode(final int timeScale) {
		// Fast lookup first; on a miss, getOrCreateNode repeats it under the write lock, so a node
		// created in between is reused rather than duplicated.
		final ChartData node;
		getNodeReadLock().lock();
		try {
			node = this.nodes.getMarket(timeScale);
		} finally {
			getNodeReadLock().unlock();
		}
		if (node != null) {
			return node;
		}
		return getOrCreateNode(timeScale);
	}

	/**
	 * Current price subscription, null while closed; open and close check it, and PriceListener
	 * compares against it to drop stale callbacks.
	 */
	public MonitorPriceRequest priceSubscription;

	public final long getTimestamp() {
		return timestamp;
	}

	public void handleInterestGained(final boolean activeInterestsGained, final InstrumentInterest interest) {

		if (interest != null) {
			interest.getListener();
		}

		// True only for the first counted interest.
		if (activeInterestsGained) {
			open();
		}
	}

	public void handleInterestLost(final boolean allInterestsLost, final InstrumentInterest interest) {
		if (interest != null) {
			interest.getListener();
		}

		// Only the drop to zero counted interests closes the subscription.
		if (allInterestsLost) {
			close();
		}
	}

	@Override
	public void onInterestGained(final boolean activeInterestsGained, final MarketDataInterest interest) {
		// The null passed by increaseInterest survives this cast.
		handleInterestGained(activeInterestsGained, (InstrumentInterest) interest);
	}

	@Override
	public void onInterestLost(final boolean allInterestsLost, final MarketDataInterest interest) {
		handleInterestLost(allInterestsLost, (InstrumentInterest) interest);
	}

	/**
	 * Open the price subscription with the provider.
	 */
	public void open() {
		LOGGER.debug("Opening instrument data. {}", this);

		// Does nothing while a subscription exists, so only the first of repeated opens
		// subscribes.
		if (priceSubscription != null) {
			return;
		}

		LOGGER.debug("Start monitoring price. {}", this);
		priceSubscription = new MonitorPriceRequest(symbol, new PriceListener());
		provider.forwardNotify(priceSubscription);
		LOGGER.debug("Start monitoring price. Done! {}", this);

		LOGGER.debug("Opening instrument data. Done! {}", this);
	}

	/**
	 * Removes the chart data node and drops the interest it held.
	 * 
	 * @param node
	 *            the node to release
	 */
	public void releaseNode(final ChartData node) {
		getNodeWriteLock().lock();
		try {
			// The count drops only if a node was actually removed for that scale, so releasing the
			// same node twice decreases it once.
			if (nodes.removeMarket(node.getTimeScale()) != null) {
				descreaseInterest();
			}
		} finally {
			getNodeWriteLock().unlock();
		}
	}

	@Override
	public String toString() {
		return "InstrumentData [symbol=" + symbol + ", providerData=" + provider + "]";
	}

	public final InstrumentMetaData getTimeContext() {
		return timeContext;
	}

	public final ProviderData getProvider() {
		return this.provider;
	}

	public final String getSymbol() {
		return this.symbol;
	}

	public final double getValueChecked(final short fieldId) {
		// The value is read before the check, so a read that overlaps a newer update throws
		// ConcurrentModificationException instead of returning.
		final double value = getDoubleValue(fieldId);
		if (lastUpdateTime > ((Long) threadLocalTime.get()).longValue()) {
			throw new ConcurrentModificationException();
		}

		return value;

	}

	/**
	 * Per-thread reference time for getValueChecked; each thread starts at LongCache.maxValue
	 * until it sets its own.
	 */
	public final ThreadLocal threadLocalTime = new ThreadLocal() {

		@Override
		public Long initialValue() {
			return LongCache.maxValue;
		}
	};

}
