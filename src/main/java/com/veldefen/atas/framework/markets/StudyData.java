/*
 * An abstract study computed over chart data, where subclasses supply clearData, rebuildData,
 * updateData, release and getTimeStamps. This class runs those methods while holding its own
 * reentrant data lock, bumps modCount on each data or child change, and passes clear, rebuild and
 * update down to child studies. The first interest opens the study, which rebuilds it, and the
 * last interest closes it. linkToData registers interest in source studies, joins the parent and
 * adds the study to the chart, and close undoes each of those steps. Listeners taken from
 * subscription policies are notified only after the lock is released.
 */
package com.veldefen.atas.framework.markets;

import com.veldefen.atas.framework.OwnableReentrantLock;
import com.veldefen.atas.framework.markets.exceptions.DataRebuildException;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.InterestSubscription;
import unnamed.LongCache;
import unnamed.StudyListener;
import unnamed.StudyIterator;
import unnamed.ModCountTracker;
import unnamed.MarketDataInterest;
import unnamed.StudyProperty;
import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.DefaultProviderFactory;
import unnamed.StudySeriesProperty;
import unnamed.StudyDataSettings;

public abstract class StudyData extends InterestTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(StudyData.class);

    /**
     * Volatile so getModCount sees the latest value without the lock; every increment here happens
     * while dataLock is held.
     */
    protected volatile long modCount;
    /**
     * Insertion order is kept, so cascades visit children in the order they were added, and adding
     * the same child twice stores it once.
     */
    protected Set<StudyData> children = new LinkedHashSet<StudyData>();

    /**
     * Per-thread bookmark: each thread starts with the same LongCache.maxValue that removeBookMark
     * restores, and addBookMark overwrites it only for the calling thread.
     */
    private final ThreadLocal<Long> expectedModCount = new ThreadLocal<Long>() {
        @Override
        public Long initialValue() {
            return LongCache.maxValue;
        }
    };

    /**
     * Keyed by subscription id; being concurrent, it lets the notify loops iterate outside
     * dataLock while interest changes without ConcurrentModificationException.
     */
    private Map<Long, Map.Entry<StudyListener, InterestSubscription>> interestsToNotify =
        new ConcurrentHashMap<Long, Map.Entry<StudyListener, InterestSubscription>>();
    private int interestPoints = 0;

    protected final Map<String, Duplicable> outputSeriesByCode = new HashMap<String, Duplicable>();

    private OwnableReentrantLock dataLock = new OwnableReentrantLock();
    protected final StudyDataSettings settings;

    /**
     * An unknown code yields the shared DefaultProviderFactory.DEFAULT series instead of null.
     */
    public final DoubleSeries getOutputSeries(String code) {
        DoubleSeries data = outputSeriesByCode.get(code);
        if (data != null) {
            return data;
        }
        return DefaultProviderFactory.DEFAULT;
    }

    public void onInterestGained(boolean firstInterest, InterestSubscription subscription) {
        // Only subscriptions with a policy become listeners, but a null subscription can still
        // trigger open on first interest.
        if ((subscription != null) && (subscription.getPolicy() != null)) {
            interestsToNotify.put(
                subscription.getId(),
                new AbstractMap.SimpleEntry<StudyListener, InterestSubscription>(subscription.getPolicy(), subscription));
        }
        if (firstInterest) {
            open();
        }
    }

    public void onInterestLost(boolean lastInterest, InterestSubscription subscription) {
        if ((subscription != null) && (subscription.getPolicy() != null)) {
            interestsToNotify.remove(subscription.getId());
        }
        if (lastInterest) {
            close();
        }
    }

    /**
     * Resolves the id to a property and then to its code; a missing property gives the default
     * series.
     */
    public DoubleSeries getOutputSeries(int propertyId) {
        StudySeriesProperty property = getSettings().getProperties().getOutputSeriesProperty(propertyId);
        if (property == null) {
            return DefaultProviderFactory.DEFAULT;
        }
        return getOutputSeries(property.getCode());
    }

    @Override
    public void onInterestLost(boolean lastInterest, MarketDataInterest subscription) {
        onInterestLost(lastInterest, (InterestSubscription) subscription);
    }

    @Override
    public void onInterestGained(boolean firstInterest, MarketDataInterest subscription) {
        onInterestGained(firstInterest, (InterestSubscription) subscription);
    }

    public StudyData(StudyDataSettings settings) {
        this.settings = settings;
    }

    /**
     * Example: a source minimum of 20 with interestPoints 5 gives 20 + 4 = 24; with interestPoints
     * still 0 it gives 19.
     */
    public final int getRequiredPoints() {
        return settings.getSourceMinimumPoints() + (interestPoints - 1);
    }

    public final void addBookMark() {
        expectedModCount.set(LongCache.boxLong(modCount));
    }

    public void addChild(StudyData child) {
        try {
            getDataLock().lock();
            modCount += 1L;
            children.add(child);
        } finally {
            getDataLock().unlock();
        }
    }

    /**
     * Children are cleared before this study's own data, all while this lock is held; each child
     * then notifies its own listeners while this parent still holds the lock.
     */
    public void clear() {
        try {
            getDataLock().lock();

            for (StudyData child : children) {
                child.clear();
            }

            modCount += 1L;
            clearData();
        } finally {
            getDataLock().unlock();
        }

        // Listeners are called after unlocking, so their callbacks never run while holding this
        // study's lock.
        notifyStudyDataNotAvailable();
    }

    public abstract void clearData();

    public void close() {
        LOGGER.debug("Closing study data. {}", this);

        this.settings.getChartData().removeStudy(this);

        // Passing null here mirrors the registerInterest(null) calls in linkToData.
        for (StudyData source : this.settings.getSourcesStudies()) {
            source.unregisterInterest(null);
        }
        try {
            getDataLock().lock();

            for (StudyData child : children) {
                child.clear();
            }

            modCount += 1L;
            clearData();
            // release runs after clearData under the same lock, before the study leaves its
            // parent.
            release();
        } finally {
            getDataLock().unlock();
        }

        if (getSettings().getParentStudy() != null) {
            getSettings().getParentStudy().removeChild(this);
        }

        LOGGER.debug("Closing study data. Done! {}", this);
    }

    /**
     * Only raises the count: a request at or below the current value returns false and leaves
     * sources alone. Example: points 10 with source minimum 20 asks each source for 29. Sources
     * are called after unlocking, so no source lock is taken while this one is held, and recursion
     * stops at any source that already has enough.
     */
    public boolean ensureInterestPoints(int points) {
        int nrSourcePoints;
        Set<StudyData> sources;
        try {
            getDataLock().lock();

            int currentPoints = this.interestPoints;
            if (currentPoints >= points) {
                return false;
            }

            LOGGER.debug("Interest points increased from: {} to {} for study data. {}", new Object[]{Integer.valueOf(currentPoints), Integer.valueOf(points), this});

            this.interestPoints = points;

            nrSourcePoints = getRequiredPoints();
            sources = this.settings.getSourcesStudies();
        } finally {
            getDataLock().unlock();
        }
        for (StudyData source : sources) {
            source.ensureInterestPoints(nrSourcePoints);
        }
        return true;
    }

    public ChartData getChartData() {
        return settings.getChartData();
    }

    /**
     * This takes the chart's data lock, not this study's, and clones every output series.
     */
    public Map<String, DoubleSeries> getDataCopy() {
        ChartData chartData = getSettings().getChartData();
        try {
            chartData.getDataLock().lock();
            Map<String, DoubleSeries> copy = new HashMap<String, DoubleSeries>();
            for (Map.Entry<String, Duplicable> entry : outputSeriesByCode.entrySet()) {
                copy.put(entry.getKey(), entry.getValue().clone());
            }

            // The "times" entry overwrites any output series with that code, and the cast throws
            // if the timestamps are not Duplicable.
            copy.put("times", ((Duplicable) getTimeStamps()).clone());
            return copy;
        } finally {
            chartData.getDataLock().unlock();
        }
    }

    public final Lock getDataLock() {
        return dataLock;
    }

    public final long getExpectedModCount() {
        return expectedModCount.get().longValue();
    }

    public String getJavaString() {
        return settings.getJavaString();
    }

    public final long getModCount() {
        return modCount;
    }

    public final StudyProperty getProperties() {
        return getSettings().getProperties();
    }

    public final StudyDataSettings getSettings() {
        return settings;
    }

    public String getSigniature() {
        return settings.getSigniature();
    }

    public final String getStudyCode() {
        return getSettings().getProperties().getStudyCode();
    }

    public abstract DoubleSeries getTimeStamps();

    public final boolean isNotAvailable() {
        return getSettings().getChartData().isNotAvailable();
    }

    /**
     * True only when the calling thread currently holds dataLock.
     */
    public boolean isReadSafe() {
        Thread owner = dataLock.getOwner();
        if ((owner == null) || (owner != Thread.currentThread())) {
            return false;
        }
        return true;
    }

    public final StudyIterator iterator() {
        return new ModCountTracker(this);
    }

    public void linkToData() {
        for (StudyData source : settings.getSourcesStudies()) {
            source.registerInterest(null);
        }

        if (settings.getParentStudy() != null) {
            settings.getParentStudy().addChild(this);
        }

        settings.getChartData().addStudy(this);
    }

    public void notifyStudyDataNotAvailable() {
        for (Map.Entry<StudyListener, InterestSubscription> entry : interestsToNotify.values())
            entry.getKey().onStudyUpdated(entry.getValue());
    }

    public void notifyStudyIncreased() {
        for (Map.Entry<StudyListener, InterestSubscription> entry : interestsToNotify.values())
            entry.getKey().onStudyRemoved(entry.getValue());
    }

    public void notifyStudyRebuild() {
        for (Map.Entry<StudyListener, InterestSubscription> entry : interestsToNotify.values())
            entry.getKey().onStudyAdded(entry.getValue());
    }

    public void notifyStudyUpdated() {
        for (Map.Entry<StudyListener, InterestSubscription> entry : interestsToNotify.values())
            entry.getKey().onStudyError(entry.getValue());
    }

    public void open() {
        LOGGER.debug("Opening study data. {}", this);

        rebuild();

        LOGGER.debug("Opening study data. Done!. {}", this);
    }

    /**
     * Unlike clear, this rebuilds this study's own data before its children, and it notifies
     * listeners only after the lock is released.
     */
    public void rebuild() {
        try {
            getDataLock().lock();

            modCount += 1L;

            rebuildData();
            for (StudyData child : children) {
                child.rebuild();
            }
        } finally {
            getDataLock().unlock();
        }

        notifyStudyRebuild();
    }

    public abstract void rebuildData();

    public abstract void release();

    public final void removeBookMark() {
        expectedModCount.set(LongCache.maxValue);
    }

    public void removeChild(StudyData child) {
        try {
            getDataLock().lock();
            modCount += 1L;
            children.remove(child);
        } finally {
            getDataLock().unlock();
        }
    }

    public String toString() {
        return "StudyData [javaString=" + settings.getJavaString() + "]";
    }

    /**
     * A DataRebuildException from this study's own updateData releases the lock, sends a rebuild
     * notification and returns without updating the children. Any other throwable unlocks and is
     * rethrown. A child's update catches its own DataRebuildException, so it never reaches this
     * catch.
     */
    public void update(boolean added) {
        try {
            getDataLock().lock();

            modCount += 1L;
            updateData(added);

            for (StudyData child : children)
                child.update(added);
        } catch (DataRebuildException e) {
            getDataLock().unlock();

            notifyStudyRebuild();
            return;
        } catch (Throwable e) {
            getDataLock().unlock();
            throw e;
        }
        // Each of the three exits unlocks exactly once, which is why unlock is not in a finally.
        getDataLock().unlock();

        // A false flag sends notifyStudyUpdated and a true flag sends notifyStudyIncreased.
        if (!added)
            notifyStudyUpdated();
        else
            notifyStudyIncreased();
    }

    public abstract void updateData(boolean added);
}
