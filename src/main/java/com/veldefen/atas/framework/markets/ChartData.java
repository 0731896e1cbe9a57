/*
 * Keeps one instrument's bar chart at one time scale up to date from a snapshot monitor and from
 * live ticks, and tells registered listeners when bars change. The first interest holder's
 * addListener calls open, which starts a ChartSnapshotMonitor; its ChartCallback either rebuilds
 * the chart from a snapshot or clears it as not available, and the last holder's removeListener
 * calls close. Ticks from appendBar go to UpdateQueue, which buffers them until the first rebuild
 * and afterwards folds them through BarBuilder into one shared PendingValues. flushBefore,
 * applyQueued and flush all work on that one pending update: the first fires before-increase
 * events, the second writes it into the chart, and the third fires after-events and discards it,
 * so flush must come last. Chart content is guarded by dataLock, taken after the node read lock
 * wherever both are held.
 */
package com.veldefen.atas.framework.markets;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.ChartDataListener.ChartDataEventListener;
import com.veldefen.atas.framework.markets.ChartDataListener.ChartDataIncreaseListener;
import com.veldefen.atas.framework.markets.ChartDataListener.ChartDataPreIncreaseListener;
import com.veldefen.atas.framework.markets.ChartDataListener.ChartDataUpdateListener;
import com.veldefen.atas.framework.markets.studies.chart.Chart;
import com.veldefen.atas.framework.markets.studies.chart.ChartSettings;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.InterestSubscription;
import unnamed.ChartSnapshotMonitor;
import unnamed.ShortIndexedValues;
import unnamed.MarketDataInterest;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.ChartInterest;
import unnamed.SnapshotListener;

public class ChartData extends InterestTracker{

	public final static Logger logger = LoggerFactory.getLogger(ChartData.class);

	public final Chart chart;
	/**
	 * Number of bars asked of the monitor; within this class only ensureInterestPoints changes it,
	 * and only upward, and open does nothing while it is 0.
	 */
	public int interestPoints = 0;
	public final InstrumentData instrumentData;
	public final int timeScale;
	/**
	 * Current snapshot monitor, or null while closed; ChartCallback drops any callback whose
	 * request is not this exact object, so replacing or nulling the field silences the old
	 * monitor.
	 */
	public volatile ChartSnapshotMonitor monitor;
	/**
	 * Set by clearData and cleared by rebuild; while it is true appendBar drops ticks before
	 * taking the lock.
	 */
	public volatile boolean notAvailable = false;

	public final UpdateQueue updateQueue;
	/**
	 * Guards chart content and the UpdateQueue state; where the node read lock is also needed it
	 * is taken first and released last.
	 */
	public ReentrantLock dataLock = new ReentrantLock();
	public final InterestSubscription chartInterest;

	/**
	 * Each listener map is keyed by the ChartInterest id, so adding the same id again replaces the
	 * entry; ConcurrentHashMap lets the fire methods iterate while listeners are added or removed
	 * without ConcurrentModificationException.
	 */
	public Map<Object, Map.Entry<ChartDataPreIncreaseListener, ChartInterest>> beforeIncreaseListeners = new ConcurrentHashMap<Object, Map.Entry<ChartDataPreIncreaseListener,ChartInterest>>();

	public Map<Object, Map.Entry<ChartDataIncreaseListener, ChartInterest>> afterIncreaseListeners = new ConcurrentHashMap<Object, Map.Entry<ChartDataIncreaseListener,ChartInterest>>();
	public Map<Object, Map.Entry<ChartDataUpdateListener, ChartInterest>> afterUpdateListeners = new ConcurrentHashMap<Object, Map.Entry<ChartDataUpdateListener,ChartInterest>>();
	public Map<Object, Map.Entry<ChartDataEventListener, ChartInterest>> chartListeners = new ConcurrentHashMap<Object, Map.Entry<ChartDataEventListener,ChartInterest>>();

	/**
	 * Time of the last tick the aggregator accepted, or of the last snapshot; clearData puts it
	 * back to 0.
	 */
	public long lastTimeStamp = 0L;

	public final DoubleSeries getOutputSeries(final int index) {
		return this.chart.getOutputSeries(index);
	}

	public final DoubleSeries getOutputSeries(final String name) {
		return this.chart.getOutputSeries(name);
	}

	/**
	 * One bar update passed from BarBuilder to the chart; NaN marks a field not set, and hasValues
	 * both selects the increase or the update events in flush and is passed on to updateContent.
	 */
	public static class PendingValues {
		public double open = Double.NaN;
		public double high = Double.NaN;
		public double low = Double.NaN;
		public double close = Double.NaN;
		public double volume = Double.NaN;
		public double timeStamp = Double.NaN;
		public double auxValue = Double.NaN;
		public boolean hasValues = false;

		public void reset() {
			this.open = Double.NaN;
			this.high = Double.NaN;
			this.low = Double.NaN;
			this.close = Double.NaN;
			this.volume = Double.NaN;
			this.timeStamp = Double.NaN;
			this.auxValue = Double.NaN;
			this.hasValues = false;
		}
	}

	/**
	 * Collects incoming ticks; until the chart is rebuilt they are queued and replayed afterwards.
	 */
	public class UpdateQueue {

		/**
		 * Built from the chart in the field initializer; addTick fills the given PendingValues and
		 * a true result means those values are ready to apply.
		 */
		public BarBuilder aggregator = new BarBuilder(chart);
		/**
		 * Ticks received before the first snapshot, replayed by flushPending.
		 */
		public List<PriceBar> pending = new LinkedList<PriceBar>();
		public PendingValues pendingValues = new PendingValues();
		/**
		 * True means pendingValues holds nothing to flush; false means it holds an update that
		 * reset has not yet cleared. It starts true.
		 */
		public AtomicBoolean pendingFlag = new AtomicBoolean(true);
		/**
		 * False until flushPending has replayed the buffer after a snapshot, and again after
		 * deactivate; decides whether addPending buffers or aggregates.
		 */
		public boolean initialized = false;

		/**
		 * This and the following static methods only forward to the named instance method or
		 * field.
		 */
		public static void resetState(UpdateQueue updateQueueInstance) {
			updateQueueInstance.deactivate();
		}

		public static boolean addTick(UpdateQueue updateQueueInstance, double open, double high, double low, double close, long timeStamp) {
			return updateQueueInstance.addPending(open, high, low, close, timeStamp);
		}

		public static boolean hasPending(UpdateQueue updateQueueInstance) {
			return updateQueueInstance.isPendingSet();
		}

		public static PendingValues getPendingValues(UpdateQueue updateQueueInstance) {
			return updateQueueInstance.pendingValues;
		}

		public static void applyPending(UpdateQueue updateQueueInstance) {
			updateQueueInstance.applyIfPending();
		}

		public static void clearPending(UpdateQueue updateQueueInstance) {
			updateQueueInstance.reset();
		}

		public final void reset() {

			// Does nothing when no update is pending; while uninitialized addPending keeps the
			// flag true, so reset leaves the buffered bars alone and only deactivate clears them.
			if (this.pendingFlag.compareAndSet(false, true)) {
				this.pendingValues.reset();
				this.pending.clear();
			}
		}

		public final void deactivate() {
			this.reset();
			// Cleared here as well because reset skips the buffer when the flag is already true.
			this.pending.clear();
			this.initialized = false;
		}

		public final void applyIfPending() {
			// Writes the pending update into the chart but leaves it pending, so flush can still
			// fire events for it and then clear it.
			if (!this.pendingFlag.get()) {
				ChartData.applyPending(ChartData.this, this.pendingValues);
			}
		}

		public final boolean isPendingSet() {
			return this.pendingFlag.get();
		}

		public void flushPending() {
			// A separate PendingValues keeps replay away from the live pendingValues; each time
			// the aggregator returns true its values are applied to the chart and reset for the
			// next bar.
			PendingValues values = new PendingValues();
			for (PriceBar bar : this.pending) {
				if (this.aggregator.addTick(instrumentData.getTimeContext(), bar.open, bar.high, bar.low, bar.close, values)) {
					ChartData.applyPending(ChartData.this, values);
					values.reset();
				}
			}

			// reset drops any live pending update and initialized is set last, so addPending
			// aggregates from then on; rebuild holds dataLock throughout, so appendBar cannot add
			// a tick in between.
			this.pending = new LinkedList<PriceBar>();
			this.reset();
			this.initialized = true;
		}

		public final boolean addPending(double open, double high, double low,
				double close, long timeStamp) {
			// Before the first snapshot each tick is buffered and the flag kept true, so flush and
			// applyQueued see nothing pending.
			if (!this.initialized) {
				this.pending.add(new PriceBar(open, high, low, close));
				this.pendingFlag.set(true);
				return false;
			}

			// Only one update at a time may fill pendingValues: the swap to false claims it, a
			// false aggregator result gives it back, and while an earlier update awaits reset
			// later ticks return false without reaching the aggregator. Example: the first tick
			// after init sets the flag false and returns true if the aggregator accepts it; a
			// second tick before flush returns false at once.
			if (this.pendingFlag.compareAndSet(true, false)) {
				if (!this.aggregator.addTick(instrumentData.getTimeContext(), open, high, low, close, this.pendingValues)) {
					this.pendingFlag.set(true);
					return false;
				}
			}else {
				return false;
			}

			return true;
		}
	}

	/**
	 * The chart is assigned before the queue is created because UpdateQueue's BarBuilder is built
	 * from it in its field initializer.
	 */
	public ChartData(InstrumentData instrumentData, int timeScale) {
		this.instrumentData = instrumentData;
		this.timeScale = timeScale;
		this.chart = new Chart(new ChartSettings(this));
		this.chartInterest = new InterestSubscription(this.chart, 1, null);
		try {
			this.chartInterest.subscribe();
		} catch (Exception e) {
			// A MarketDataException (thrown sneakily from below) is ignored; anything else goes on.
			if (!(e instanceof MarketDataException)) {
				throw e;
			}
		}
		this.updateQueue = new UpdateQueue();
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Bridge used by UpdateQueue to write PendingValues through applyUpdate under both locks.
	 */
	public static void applyPending(ChartData chartDataInstance, PendingValues values) {
		chartDataInstance.applyUpdate(values);
	}

	/**
	 * Adding the chart itself registers this node's own chart subscription on it; any other study
	 * only calls increaseInterest, all under the node write lock.
	 */
	public void addStudy(StudyData study) {
		logger.debug("Add study data to chart data. {} {}", study, this);
		try {
			this.getNodeWriteLock().lock();
			if (study != this.chart) {
				this.increaseInterest();
			}else {
				study.registerInterest(chartInterest);
			}
		} finally {
			this.getNodeWriteLock().unlock();
		}
	}

	/**
	 * Marks the data not available before clearing, so appendBar drops ticks until the next
	 * rebuild; resetState also puts the queue back into buffering mode.
	 */
	public void clearData() {
		try {
			this.getNodeReadLock().lock();
			Lock lock = this.getDataLock();
			lock.lock();
			notAvailable = true;
			this.lastTimeStamp = 0L;
			this.chart.clearContent();
			UpdateQueue.resetState(this.updateQueue);
		} finally {
			this.getDataLock().unlock();
			this.getNodeReadLock().unlock();
		}
	}

	public void close() {
		logger.debug("Closing chart data. {}", this);
		// Returns unless open has started a monitor, so a second close stops here.
		if (this.monitor == null) return;

		logger.debug("Stop monitoring chart. {}", this);
		this.getInstrumentData().getProvider().forwardRequest(this.monitor);
		// Nulling the field makes ChartCallback ignore any later callback from this monitor.
		this.monitor = null;
		logger.debug("Stop monitoring chart. Done! {}", this);
		this.clearData();
		
		this.instrumentData.releaseNode(this);
		logger.debug("Closing chart data. Done! {}", this);
	}

	public Chart getChart() {
		return this.chart;
	}

	public final InstrumentData getInstrumentData() {
		return this.instrumentData;
	}

	/**
	 * Returns true only when the count rises. Example: with interestPoints 100, a call with 200
	 * returns true and stores 200; a call with 50 returns false and changes nothing.
	 */
	public boolean ensureInterestPoints(int newInterestPoints) {
		try {
			this.getNodeReadLock().lock();
			int oldPoints = this.interestPoints;
			boolean changed = oldPoints < newInterestPoints;
			if (changed) {
				logger.debug("Interest points increased from: {} to {} for chart data. {}", oldPoints, newInterestPoints, this);
				this.interestPoints = newInterestPoints;
				// A new monitor is needed only if one is running and neither the chart nor that
				// monitor already covers the new count. Example: 100 bars held and monitor asked
				// for 100, new count 200 starts a new monitor from bar 100; had the monitor been
				// asked for 300, nothing changes.
				if (this.monitor != null && this.chart.getTimeStamps().length() < this.interestPoints && this.monitor.getPointsCount() < this.interestPoints) {
					ChartSnapshotMonitor old = this.monitor;
					// The field changes before the old monitor is passed to forwardRequest, so its
					// callbacks fail ChartCallback's identity check; the new one resumes from the
					// current bar count and last time stamp, or value() when the chart is empty.
					this.monitor = null;
					logger.debug("Start new monitoring chart. {}", this);
					this.monitor = new ChartSnapshotMonitor(instrumentData.getSymbol(), timeScale, this.interestPoints, this.chart.getTimeStamps().length(), this.chart.getTimeStamps().length() == 0 ? this.chart.getTimeStamps().value() : this.chart.getTimeStamps().valueAt(this.chart.getTimeStamps().length() - 1), new ChartCallback());
					this.getInstrumentData().getProvider().forwardRemove(this.monitor);
					logger.debug("Start new monitoring chart. Done! {}", this);
					logger.debug("Stop old monitoring chart. {}", this);
					this.getInstrumentData().getProvider().forwardRequest(old);
					logger.debug("Stop old monitoring chart. Done! {}", this);
				}
			}
			return changed;
		} finally {
			this.getNodeReadLock().unlock();
		}
	}

	public int getInterestPoints() {
		return this.interestPoints;
	}

	public String getSourceName() {
		return this.getInstrumentData().getProvider().getProviderName();
	}

	public final DoubleSeries getCloses() {
		return this.chart.getCloses();
	}

	/**
	 * The copy is made under dataLock, which the finally block releases only after getContentCopy
	 * has returned.
	 */
	public Map getDataCopy() {
		try {
			this.getDataLock().lock();
			return this.chart.getContentCopy();
		}finally {
			this.getDataLock().unlock();
		}
	}

	public final Lock getDataLock() {
		return this.dataLock;
	}

	public final DoubleSeries getHighs() {
		return this.chart.getHighs();
	}

	public final DoubleSeries getLows() {
		return this.chart.getLows();
	}

	public final DoubleSeries getOpens() {
		return this.chart.getOpens();
	}

	public final DoubleSeries getTimeStamps() {
		return this.chart.getTimeStamps();
	}

	public final DoubleSeries getVolumes() {
		return this.chart.getVolumes();
	}

	public QuoteSource getQuoteSource() {
		return this.getInstrumentData().getProvider().getOwner().getStudiesFactory();
	}

	public String getSymbol() {
		return this.getInstrumentData().getSymbol();
	}

	public final boolean isNotAvailable() {
		return this.notAvailable;
	}

	public int getTimeScale() {
		return this.timeScale;
	}

	/**
	 * Increase events reach increase, update and general event listeners; fireAfterUpdate leaves
	 * out increase-only listeners, and a listener added during a loop may or may not be called.
	 */
	public final void fireAfterIncrease() {
		for (Map.Entry<ChartDataIncreaseListener, ChartInterest> entry : this.afterIncreaseListeners.values()) {
			entry.getKey().afterChartDataIncreased(entry.getValue());
		}
		for (Map.Entry<ChartDataUpdateListener, ChartInterest> entry : this.afterUpdateListeners.values()) {
			entry.getKey().afterChartDataIncreased(entry.getValue());
		}
		for (Map.Entry<ChartDataEventListener, ChartInterest> entry : this.chartListeners.values()) {
			entry.getKey().afterChartDataIncreased(entry.getValue());
		}
	}

	public final void fireAfterUpdate() {

		for (Map.Entry<ChartDataUpdateListener, ChartInterest> entry : this.afterUpdateListeners.values()) {
			entry.getKey().afterChartDataUpdated(entry.getValue());
		}
		for (Map.Entry<ChartDataEventListener, ChartInterest> entry : this.chartListeners.values()) {
			entry.getKey().afterChartDataUpdated(entry.getValue());
		}
	}

	public final void fireBeforeIncrease() {
		for (Map.Entry<ChartDataPreIncreaseListener, ChartInterest> entry : this.beforeIncreaseListeners.values()) {
			entry.getKey().beforeChartDataIncreased(entry.getValue());
		}
		for (Map.Entry<ChartDataEventListener, ChartInterest> entry : this.chartListeners.values()) {
			entry.getKey().beforeChartDataIncreased(entry.getValue());
		}
	}

	/**
	 * Not-available and rebuild events reach only ChartDataEventListener entries.
	 */
	public void fireNotAvailable() {
		for (Map.Entry<ChartDataEventListener, ChartInterest> entry : this.chartListeners.values()) {
			entry.getKey().onChartDataNotAvailable(entry.getValue());
		}
	}

	public void fireRebuild() {
		for (Map.Entry<ChartDataEventListener, ChartInterest> entry : this.chartListeners.values()) {
			entry.getKey().onChartDataRebuild(entry.getValue());
		}
	}

	@Override
	public void onInterestGained(boolean firstHolder, MarketDataInterest subscription) {
		// The cast throws ClassCastException for any subscription that is not a ChartInterest.
		this.addListener(firstHolder, (ChartInterest) subscription);
	}

	@Override
	public void onInterestLost(boolean lastHolder, MarketDataInterest subscription) {
		this.removeListener(lastHolder, (ChartInterest) subscription);
	}

	public void open() {
		logger.debug("Opening chart data. {}", this);
		// Returns when already open, and also while no bar count has been asked for, since the
		// monitor is created with interestPoints.
		if (this.monitor != null || this.interestPoints == 0) {
			return;
		}
		this.chart.clearContent();
		logger.debug("Start monitoring chart. {}", this);
		this.monitor = new ChartSnapshotMonitor(instrumentData.getSymbol(), timeScale, this.interestPoints, this.chart.getTimeStamps().length(), this.chart.getTimeStamps().value(), new ChartCallback());
		this.getInstrumentData().getProvider().forwardRemove(this.monitor);
		logger.debug("Start monitoring chart. Done! {}", this);
		logger.debug("Opening chart data. Done! {}", this);
	}

	public void addListener(boolean firstListener, ChartInterest handler) {
		// A listener goes into only the first map its type matches, in this order, so one that
		// implements ChartDataEventListener and another listener interface lands only in
		// chartListeners; a null handler or listener still lets firstListener open the chart.
		if (handler != null && handler.getListener() != null) {
			if (handler.getListener() instanceof ChartDataEventListener) {
				this.chartListeners.put(handler.getId(), new AbstractMap.SimpleEntry<ChartDataEventListener, ChartInterest>((ChartDataEventListener) handler.getListener(), handler));
			}else if (handler.getListener() instanceof ChartDataUpdateListener) {
				this.afterUpdateListeners.put(handler.getId(), new AbstractMap.SimpleEntry<ChartDataUpdateListener, ChartInterest>((ChartDataUpdateListener) handler.getListener(), handler));
			}else if (handler.getListener() instanceof ChartDataIncreaseListener) {
				this.afterIncreaseListeners.put(handler.getId(), new AbstractMap.SimpleEntry<ChartDataIncreaseListener, ChartInterest>((ChartDataIncreaseListener) handler.getListener(), handler));
			}else if (handler.getListener() instanceof ChartDataPreIncreaseListener) {
				beforeIncreaseListeners.put(handler.getId(), new AbstractMap.SimpleEntry<ChartDataPreIncreaseListener, ChartInterest>((ChartDataPreIncreaseListener) handler.getListener(), handler));
			}
		}

		if (firstListener) {
			this.open();
		}
	}

	/**
	 * The map is chosen by the same instanceof order as addListener, so the entry is found only if
	 * the listener's type is unchanged.
	 */
	public void removeListener(boolean lastResponse, ChartInterest handler) {
		if (handler != null && handler.getListener() != null) {
			if (handler.getListener() instanceof ChartDataEventListener) {
				this.chartListeners.remove(handler.getId());
			}else if (handler.getListener() instanceof ChartDataUpdateListener) {
				this.afterUpdateListeners.remove(handler.getId());
			}else if (handler.getListener() instanceof ChartDataIncreaseListener) {
				this.afterIncreaseListeners.remove(handler.getId());
			}else if (handler.getListener() instanceof ChartDataPreIncreaseListener) {
				beforeIncreaseListeners.remove(handler.getId());
			}
		}

		if (lastResponse) {
			this.close();
		}
	}

	public void appendBar(double open, double high, double low, double close, long timeStamp) {
		// Checked before locking, so ticks arriving between clearData and the next rebuild are
		// dropped rather than buffered.
		if (this.notAvailable) {
			return;
		}

		Lock lock = this.getDataLock();
		lock.lock();
		try {
			// lastTimeStamp moves only when the tick reached the aggregator and produced values,
			// not when it was buffered or refused.
			if (UpdateQueue.addTick(this.updateQueue, open, high, low, close, timeStamp)) {
				this.lastTimeStamp = timeStamp;
			}
		} finally {
			lock.unlock();
		}
	}

	public void removeStudy(StudyData study) {
		logger.debug("Remove study data from chart data. {} {}", study, this);
		try {
			this.getNodeWriteLock().lock();

			// Mirrors addStudy: the chart itself unregisters its subscription, other studies call
			// descreaseInterest.
			if (study != this.chart) {
				this.descreaseInterest();
			}else {
				study.unregisterInterest(this.chartInterest);
			}
		} finally {
			this.getNodeWriteLock().unlock();
		}
	}

	/**
	 * One buffered tick; only open, high, low and close are kept, so volume and the tick's time
	 * stamp are not replayed.
	 */
	public static class PriceBar {
		public double open;
		public double high;
		public double low;
		public double close;

		public PriceBar(double open, double high, double low, double close) {
			this.open = open;
			this.high = high;
			this.low = low;
			this.close = close;
		}
	}

	/**
	 * Fires after-increase when the pending update has hasValues, after-update otherwise, then
	 * clears it; the clear also runs when nothing was pending, where reset does nothing.
	 */
	public void flush() {
		if (!UpdateQueue.hasPending(updateQueue)) {
			final PendingValues pendingValues = UpdateQueue.getPendingValues(updateQueue);
			if (pendingValues.hasValues) {
				this.fireAfterIncrease();
			}else {
				this.fireAfterUpdate();
			}
		}
		UpdateQueue.clearPending(updateQueue);
	}

	@Override
	public String toString() {
		return "ChartData [timeScale=" + timeScale + ", instrumentData="
				+ instrumentData + "]";
	}

	/**
	 * Only announces a pending update that has values; it neither applies nor clears it, so
	 * applyQueued and flush still see it.
	 */
	public void flushBefore() {
		if (!UpdateQueue.hasPending(updateQueue)) {
			final  PendingValues pendingValues = UpdateQueue.getPendingValues(updateQueue);
			if (pendingValues.hasValues) {
				this.fireBeforeIncrease();
			}
		}
	}

	public void applyQueued() {
		UpdateQueue.applyPending(updateQueue);
	}

	public void rebuild(ShortIndexedValues values) {
		try {
			this.getNodeReadLock().lock();
			this.getDataLock().lock();
			notAvailable = false;
			this.lastTimeStamp = values.getTimestamp();
			// Snapshot value columns are keyed 100..106.
			final double open[] = values.getValuesAt((short) 100);
			final double high[] = values.getValuesAt((short) 101);
			final double low[] = values.getValuesAt((short) 102);
			final double close[] = values.getValuesAt((short) 103);
			final double volume[] = values.getValuesAt((short) 104);
			final double timeStamp[] = values.getValuesAt((short) 105);
			final double auxValue[] = values.getValuesAt((short) 106);
			// The snapshot replaces content before flushPending replays buffered ticks on top of
			// it; both locks stay held, so appendBar waits until the queue is initialized.
			this.chart.rebuildContent(open, high, low, close, volume, timeStamp, auxValue);
			this.updateQueue.flushPending();
		} finally {
			this.getDataLock().unlock();
			this.getNodeReadLock().unlock();
		}
	}

	/**
	 * Takes the same locks as rebuild; ReentrantLock lets it run from rebuild's flushPending while
	 * dataLock is already held.
	 */
	public final void applyUpdate(PendingValues values) {
		try {
			this.getNodeReadLock().lock();
			this.getDataLock().lock();
			this.chart.updateContent(values.open,
					values.high,
					values.low,
					values.close,
					values.volume,
					values.timeStamp,
					values.auxValue,
					values.hasValues);
		}finally {
			this.getDataLock().unlock();
			this.getNodeReadLock().unlock();
		}
	}

	public class ChartCallback implements SnapshotListener {

		@Override
		public void onSnapshotData(ChartSnapshotMonitor request, ShortIndexedValues values) {
			// Only the current monitor's data is used, so a late snapshot from a replaced or
			// closed monitor is dropped; listeners hear of the rebuild after rebuild has released
			// both locks.
			if (monitor != request) return;

			rebuild(values);
			fireRebuild();

		}

		@Override
		public void onSnapshot(final ChartSnapshotMonitor request) {
			// Logs before the identity check, so a stale monitor's report is still logged but
			// changes nothing.
			logger.debug("Chart data not available. {}", ChartData.this);
			if (monitor != request) return;

			clearData();
			fireNotAvailable();
		}
	}

}
