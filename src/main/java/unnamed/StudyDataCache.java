/*
 * Caches StudyData per settings id. Missing entries are created through the subclass's
 * buildStudyData and linked before being stored, and each entry stays until remove is called.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class StudyDataCache {
	private volatile Map<String, StudyData> cache;
	private final ReentrantReadWriteLock cacheLock;

	public abstract StudyData buildStudyData(StudyDataSettings caches);

	public StudyDataCache() {
		this.cache = new HashMap<>();
		cacheLock = new ReentrantReadWriteLock();
	}

	public final StudyData getOrBuild(StudyDataSettings caches) {
		StudyData data;
		try {
			cacheLock.writeLock().lock();
			data = cache.get(caches.getId());
			// The id is checked again under the write lock, so threads that missed at the same
			// time build and link the entry only once.
			if (data == null) {
				data = buildStudyData(caches);
				data.linkToData();
				cache.put(caches.getId(), data);
			}
		} finally {
			cacheLock.writeLock().unlock();
		}
		return data;
	}

	public StudyData get(StudyDataSettings caches) {
		try {
			cacheLock.readLock().lock();
			StudyData data = cache.get(caches.getId());
			if (data != null) {
				return data;
			}
		} finally {
			cacheLock.readLock().unlock();
		}
		// The read lock is released first, because a ReentrantReadWriteLock cannot upgrade a held
		// read lock to a write lock.
		return getOrBuild(caches);
	}

	public StudyData remove(StudyDataSettings caches) {
		try {
			cacheLock.writeLock().lock();
			return cache.remove(caches.getId());
		} finally {
			cacheLock.writeLock().unlock();
		}
	}
}
