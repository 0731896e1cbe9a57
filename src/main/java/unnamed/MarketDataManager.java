/*
 * Maps provider names to cached ProviderData built from feed clients in an ObjectStore, and hands
 * out open-interest and study subscriptions. A read-write lock guards the cache: lookups try a
 * read lock first and fall back to a write-locked create that rechecks the cache. Removing a
 * provider stores its handler back into the repository. Each instance gets a sequential id from a
 * counter shared by all instances.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ProviderData;
import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The central class to manage all the resource subscription to the
 * price feeds/data feed handler framework.
 */
public class MarketDataManager {
	
	public static final Logger LOGGER = LoggerFactory.getLogger(MarketDataManager.class);
	
	/**
	 * Shared by all instances, so ids run MktD1, MktD2 and so on in construction order.
	 */
	public static final AtomicInteger idCounter = new AtomicInteger(0);
	
	/**
	 * Only read or changed while holding the matching lock from the field below.
	 */
	public volatile Map<String, ProviderData> cache = new HashMap<String, ProviderData>();
	
	public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	public final ObjectStore feedsRepository;
	public final QuoteSource studiesFactory;
	public final String marketDataId;
	
	public MarketDataManager(ObjectStore feedsRepository,
			QuoteSource studiesFactory) {
		if (feedsRepository == null) {
			throw new NullPointerException("No feeds clients repository provided "
					+ "at market data initialisation");
		}
		if (studiesFactory == null) {
			throw new NullPointerException("No studies series factory provided "
					+ "at market data initialisation");
		}
		this.studiesFactory = studiesFactory;
		this.feedsRepository = feedsRepository;
		this.marketDataId = "MktD" + idCounter.incrementAndGet();
	}
	
	
	public ProviderInterest subscribeOpenInterest(String provider) {
		// Throws MarketDataException when no data can be found or built for the provider;
		// subscribe is called only on success.
		ProviderInterest interest = getOpenInterest(provider);
		interest.subscribe();
		return interest;
	}
	
	/**
	 * SneakyThrows lets checked exceptions from this body escape without a throws clause.
	 */
	@SneakyThrows
	public ProviderInterest getOpenInterest(String provider) {
		ProviderInterest interest;
		if (feedsRepository == null) {
			throw new MarketDataException("Market data not initialized "
					+ "when open interest was requested for provider: " + provider);
		}
		ProviderData data = findMarket(provider);
		if (data == null) {
            throw new MarketDataException("Provider data not available for [" + provider + "]");
        }
		interest = new ProviderInterest(data);
		return interest;
	}
	
	public InterestSubscription startStudy(StudyDataSettings study) {
		// Defaults to length 1 and no listener.
		return startStudyWithParams(study, 1, null);
	}
	
	public InterestSubscription startStudyWithLength(StudyDataSettings study, int length) {
		return startStudyWithParams(study, length, null);
	}
	
	public InterestSubscription startStudyWithParams(StudyDataSettings study, 
			int length, StudyListener listener) {
		InterestSubscription subscription = newStudySeries(study, length, listener);
		subscription.subscribe();
		return subscription;
	}
	
	@SneakyThrows
	public InterestSubscription newStudySeries(StudyDataSettings study, 
			int length, StudyListener listener) {
		// Looks the study up in the global StudiesRepository; the studiesFactory field is not used
		// here.
		return new InterestSubscription(StudiesRepository.getInstance().getStudy(study), length, listener);
	}
	
	public void removeMarket(final ProviderData toRemove) {
		ProviderData removed = null;
		try {
			getWriteLock().lock();
			// Removal is keyed by the provider name, and the handler goes back to the repository
			// only if an entry was actually removed, so a second call for the same provider stores
			// nothing.
			removed = cache.remove(toRemove.getProviderName());
			if (removed != null) {
				feedsRepository.store(toRemove.getProviderName(), toRemove.getHandler());
			}
		} finally {
			getWriteLock().unlock();
		}
	}
	
	public static final void closeQuietly(final MarketDataInterest subscription) {
		if (subscription == null) return;
		try {
			subscription.close();
		} catch (Exception e) {
			// Only MarketDataException, which close() may throw undeclared, is logged and swallowed
			if (!(e instanceof MarketDataException)) {
				throw e;
			}
			LOGGER.warn("Error in closing interst " + subscription, e);
		}
	}
	
	public final String getId() {
		return this.marketDataId;
	}
	
    public ProviderData findMarket(final String provider) {
        ProviderData data = null;
        try {
            getReadLock().lock();
            // Fast path: a cache hit needs only the read lock.
            data = cache.get(provider);
        } finally {
        	getReadLock().unlock();
        }
        if (data != null) return data;
        // The read lock is released first because a read lock cannot be upgraded to the write
        // lock.
        return getOrCreateMarket(provider);
    }

	public final ProviderData getOrCreateMarket(final String provider) {
	    ProviderData data = null;
	    try {
	    	getWriteLock().lock();
	    	// Rechecked under the write lock, since another thread may have created the entry
	    	// after the read-locked miss.
	    	data = cache.get(provider);
	    	if (data != null) return data;
	    	TradeEventHandler2 client = feedsRepository.lookup(provider);
	    	if (client != null) {
	    		data = new ProviderData(this, provider, client);
	    		cache.put(provider, data);
	    		return data;
	    	} else {
	    		// A miss is not cached, so the next call for this provider asks the repository
	    		// again; callers get null.
	    		LOGGER.debug("No feed available for provider {}", provider);
	    	}
	    } finally {
	    	getWriteLock().unlock();
	    }
	    return null;
	}
	
	public final Lock getReadLock() {
		return this.lock.readLock();
	}
	
	public final Lock getWriteLock() {
		return this.lock.writeLock();
	}
	
	public final QuoteSource getStudiesFactory() {
		return this.studiesFactory;
	}
}
