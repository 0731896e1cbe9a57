/*
 * Keeps one provider's InstrumentData entries by key and counts each stored entry as interest in
 * this provider. Lookups in getEntry run under the node read lock inherited from InterestTracker.
 * Inserts in getOrCreateEntry and deletes in removeEntry run under the node write lock. When the
 * interest callbacks arrive, the first interest calls open, which only logs, and the last calls
 * close, which asks the owning MarketDataManager to remove this provider. Each forward method
 * hands its event to one fixed method of the handler given at construction.
 */
package com.veldefen.atas.framework.markets;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ChartSnapshotMonitor;
import unnamed.ProviderInterest;
import unnamed.MarketDataManager;
import unnamed.MonitorPriceRequest;
import unnamed.MarketDataInterest;
import unnamed.TradeEventHandler2;
import unnamed.SnapshotChartWindowRequest;

public class ProviderData extends InterestTracker {
    public static final Logger LOGGER = LoggerFactory.getLogger(ProviderData.class);
    public final MarketDataManager owner;
    public final String providerName;
    /**
     * HashMap is not synchronized itself, so every put or remove here happens under the write lock
     * and the read path in getEntry takes the read lock.
     */
    public volatile Map<String, InstrumentData> entriesByKey = new HashMap<String, InstrumentData>();
    public final TradeEventHandler2 handler;

    public ProviderData(MarketDataManager owner, String providerName, TradeEventHandler2 handler) {
        this.owner = owner;
        this.providerName = providerName;
        this.handler = handler;
    }

    public final InstrumentData getOrCreateEntry(String key) {
        InstrumentData data = null;
        try {
            getNodeWriteLock().lock();

            // try again in case someone else created while we were waiting
            data = entriesByKey.get(key);
            if (data == null) {
                data = new InstrumentData(this, key);
                entriesByKey.put(key, data);
                // Interest rises only when a new entry is actually stored, so each key adds one
                // unit no matter how many callers race for it.
                increaseInterest();
            }
        } finally {
            getNodeWriteLock().unlock();
        }
        return data;
    }

    public final void forwardRequest(ChartSnapshotMonitor event) {
        handler.onPositionClosed(event);
    }

    public final void forwardUpdate(MonitorPriceRequest event) {
        handler.onOrderUpdate(event);
    }

    public final void forwardRemove(ChartSnapshotMonitor event) {
        handler.onPositionUpdate(event);
    }

    public final void forwardNotify(MonitorPriceRequest event) {
        handler.onOrderRejected(event);
    }

    public final void forwardEvent(SnapshotChartWindowRequest event) {
        handler.onError(event);
    }

    public void close() {
        LOGGER.debug("Closing provider data. {}", this);

        owner.removeMarket(this);

        LOGGER.debug("Closing provider data. Done! {}", this);
    }

    public TradeEventHandler2 getHandler() {
        return handler;
    }

    public InstrumentData getEntry(String symbol) {
        InstrumentData entry = null;
        try {
            getNodeReadLock().lock();
            entry = entriesByKey.get(symbol);
        } finally {
            getNodeReadLock().unlock();
        }
        // The read lock is already released here, so a miss repeats the lookup under the write
        // lock inside getOrCreateEntry rather than upgrading. Either path returns an entry for the
        // symbol.
        if (entry == null) {
            entry = getOrCreateEntry(symbol);
        }
        return entry;
    }

    public MarketDataManager getOwner() {
        return owner;
    }

    public String getProviderName() {
        return providerName;
    }

    public void handleInterestGained(boolean firstInterest, ProviderInterest subscription) {
        if (firstInterest) {
            open();
        }
    }

    public void handleInterestLost(boolean lastInterest, ProviderInterest subscription) {
        if (lastInterest) {
            close();
        }
    }

    public void removeEntry(InstrumentData data) {
        try {
            getNodeWriteLock().lock();

            InstrumentData removed = entriesByKey.remove(data.getSymbol());
            if (removed != null) {
                // Only an entry that was really present lowers interest, so removing the same
                // entry twice decreases it once.
                descreaseInterest();
            }
        } finally {
            getNodeWriteLock().unlock();
        }
    }

    @Override
    public void onInterestGained(boolean firstInterest, MarketDataInterest subscription) {
        // The cast throws ClassCastException if a subscription of another MarketDataInterest type
        // is delivered.
        handleInterestGained(firstInterest, (ProviderInterest) subscription);
    }

    @Override
    public void onInterestLost(boolean lastInterest, MarketDataInterest subscription) {
        handleInterestLost(lastInterest, (ProviderInterest) subscription);
    }

    public void open() {
        LOGGER.debug("Opening provider data. {}", this);

        LOGGER.debug("Opening provider data. Done! {}", this);
    }

    @Override
    public String toString() {
        return "ProviderData [providerName=" + providerName + "]";
    }
}
