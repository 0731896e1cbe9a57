package unnamed;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches a List for each triple of classes, reusing one spare key object for lookups so that each
 * lookup does not allocate a key.
 */
public class ClassTripleCache {
    public final AtomicReference spareKey;
    public final ArrayMap<ClassTripleKey, List> cache;

    public ClassTripleCache() {
        spareKey = new AtomicReference();
        cache = new ArrayMap<ClassTripleKey, List>();
    }

    public List lookup(Class first, Class second, Class third) {
        // getAndSet claims the spare key so that concurrent lookups never change the same key. A
        // thread that finds it already taken allocates its own.
        ClassTripleKey key = (ClassTripleKey) spareKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey(first, second, third);
        } else {
            key.set(first, second, third);
        }
        List result;
        synchronized (cache) {
            result = cache.get(key);
        }
        spareKey.set(key);
        return result;
    }

    public void put(Class first, Class second, Class third, List result) {
        // A new key is needed because keys stored in the map must not change, and later lookups
        // change the spare key.
        ClassTripleKey key = new ClassTripleKey(first, second, third);
        synchronized (cache) {
            cache.put(key, result);
        }
    }

}
