/*
 * Counts interests under one reentrant lock and reports each change to the subclass through
 * onInterestGained and onInterestLost. The flag passed along is true on the first gain and on the
 * drop to zero. Interests with an id are kept in a set, so a repeated register or unregister of
 * the same id is ignored. Calls with null, as from increaseInterest and descreaseInterest, always
 * count.
 */
package com.veldefen.atas.framework.markets;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.MarketDataInterest;

/**
 * Counts the interests registered on a node; detached interests are passed on without being counted.
 */
public abstract class InterestTracker {

	private static final Logger LOGGER = LoggerFactory.getLogger(InterestTracker.class);

	/**
	 * Both lock accessors return this one lock, so readers also exclude each other and writers.
	 */
	private final ReentrantLock nodeAccessMutex = new ReentrantLock();

	private int interestCount = 0;

	/**
	 * Ids currently registered; a repeated add or remove of the same id returns early.
	 */
	private final Set<Long> registeredInterests = new HashSet<>();

	public void descreaseInterest() {
		unregisterInterest(null);
	}

	public final int getInterestCount() {
		return interestCount;
	}

	public final Lock getNodeReadLock() {
		return nodeAccessMutex;
	}

	public final Lock getNodeWriteLock() {
		return nodeAccessMutex;
	}

	public final void increaseInterest() {
		registerInterest(null);
	}

	public abstract void onInterestGained(final boolean firstInterest, final MarketDataInterest interest);

	public abstract void onInterestLost(final boolean lastInterestLost, final MarketDataInterest interest);

	public final void registerInterest(final MarketDataInterest interest) {
		getNodeWriteLock().lock();
		try {

			if (interest != null) {
				if (!registeredInterests.add(interest.getId())) {
					return;
				}
			}

			// Detached interests are reported with false and leave the count unchanged.
			if (interest != null && interest.isDetached()) {
				onInterestGained(false, interest);
			} else {
				interestCount++;
				LOGGER.debug("Interest increased to {} for {}", interestCount, this);
				// Callbacks run while the lock is still held.
				onInterestGained(interestCount == 1, interest);
			}

		} finally {
			getNodeWriteLock().unlock();
		}
	}

	public final void unregisterInterest(final MarketDataInterest interest) {
		getNodeWriteLock().lock();
		try {

			if (interest != null) {
				if (!registeredInterests.remove(interest.getId())) {
					return;
				}
			}

			if (interest != null && interest.isDetached()) {
				onInterestLost(false, interest);
			} else {
				interestCount--;
				LOGGER.debug("Interest decreased to {} for {}", interestCount, this);
				// True only when this call brings the count to exactly zero, as in going from 1 to
				// 0.
				onInterestLost(interestCount == 0, interest);
			}
		} finally {
			getNodeWriteLock().unlock();
		}
	}

}
