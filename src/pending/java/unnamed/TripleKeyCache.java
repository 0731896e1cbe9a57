/*
 * Caches values under a data object plus a row and a column, and uses pooled key objects so a
 * lookup does not allocate a new key each time. get borrows a key only for the lookup and gives it
 * back to the pool at once. put leaves its key with the size-limited cache until eviction, when
 * onEntryRemoved recycles it.
 */
package unnamed;

import java.util.Queue;

public class TripleKeyCache
{

    public final SizeLimitedCache<CacheKey,Object> cache;

    public TripleKeyCache(final long cacheSize) {
        cache = new SizeLimitedCache<CacheKey,Object>(cacheSize) {
            @Override
            public void onEntryRemoved(CacheKey key, Object oldValue) {
                recycleKey(key, oldValue);
            }

            public void recycleKey(CacheKey cacheKey, Object oldValue) {
                cacheKey.recycle();
            }
        };
    }

    public Object get(Object data, int row, int column){
        CacheKey key = CacheKey.obtain(data, row, column);
        final Object cached = cache.get(key);
        key.recycle();
        return cached;
    }

    public void put(Object data, int row, int column,Object cached){
        CacheKey key = CacheKey.obtain(data, row, column);
        // The key is not recycled here, because the cache keeps it as the key of the stored entry.
        cache.put(key, cached);
    }

    // Pooled key made of a value and two ints
    public static final class CacheKey {
        /**
         * Shared by all caches; every poll and offer locks it.
         */
        public static final Queue<CacheKey> pool = ObjectsUtil.createQueue(0);
        public int column;
        public int row;
        public Object value;

        public static CacheKey obtain(Object obj, int row, int column) {
            CacheKey poll;
            synchronized (pool) {
                poll = pool.poll();
            }
            if (poll == null) {
                poll = new CacheKey();
            }
            poll.init(obj, row, column);
            return poll;
        }

        public final void init(Object obj, int row, int column) {
            value = obj;
            this.row = row;
            this.column = column;
        }

        public void recycle() {
            synchronized (pool) {
                pool.offer(this);
            }
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof CacheKey)) {
                return false;
            }
            CacheKey cacheKey = (CacheKey) other;
            // Requires a non-null value, and compares values with the wrapped object's equals.
            if (row == cacheKey.row && column == cacheKey.column && value.equals(cacheKey.value)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Mixes column, row and value hash with the factor 31: column 1, row 2 and value hash
            // 3 give 31 * 33 + 3 = 1026.
            return ((31 * ((31 * column) + row)) + value.hashCode());
        }

    }
}
