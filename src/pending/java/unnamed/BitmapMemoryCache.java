package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.squareup.picasso.o;

/**
 * An LRU bitmap cache limited by the summed size of its entries rather than the number of entries.
 */
public final class BitmapMemoryCache implements ImageCache
{
    public final LruCache lruCache;
    
    /**
     * An {@link ImageCache} which evicts the least recently used Bitmaps from
     * memory when the specified size has been reached.
     * 
     * @param context The {@link Context} used to compute the cache size.
     */
    public BitmapMemoryCache(Context context) {
        this(o.b(context));
    }
  
    /**
     * An {@link ImageCache} which evicts the least recently used Bitmaps from
     * memory when the specified size has been reached.
     *
     * @param maxSize The maximum total size of the cached Bitmaps.
     */
    public BitmapMemoryCache(int maxSize) {
        // sizeOf returns the size stored at put, so LruCache's maxSize acts as a total-size
        // budget.
        lruCache = new LruCache(maxSize) {
            /**
             * Measure an entry by the size stored with it rather than in
             * units.
             */
            public int entrySize(String key, CacheEntry value) {
                return value.size;
            }

            @Override
            public int sizeOf(Object key, Object value) {
                return entrySize((String) key, (CacheEntry) value);
            }
        };
    }
  
    @Override
    public int maxSize() {
        return lruCache.maxSize();
    }
  
    @Override
    public void put(String key, Bitmap bitmap) {
        // A null key or bitmap is rejected.
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
    
        final int size = o.i(bitmap);
        // A bitmap whose size equals maxSize is still cached.
        if (size > maxSize()) {
            lruCache.remove(key); // Too large: make sure it is not in the cache.
            return;
        }
    
        lruCache.put(key, new CacheEntry(bitmap, size));
    }
  
    @Override
    public Bitmap get(String key) {
        CacheEntry entry = (CacheEntry) lruCache.get(key);
        return entry != null ? entry.bitmap : null;
    }
  
    @Override
    public int size() {
        // The sum of entry sizes, not the entry count.
        return lruCache.size();
    }
  
    public static final class CacheEntry {
        public final Bitmap bitmap;
    
        /** The size of this bitmap as counted by the cache. */
        public final int size;
    
        public CacheEntry(Bitmap bitmap, int size) {
            this.bitmap = bitmap;
            this.size = size;
        }
    }
}
