/*
 * Keeps boolean entitlement flags grouped by a group key, with each group held in an
 * EntitlementBucket, and tells registered Product listeners about writes. Reads take the read lock
 * and writes take the write lock over the bucket map. Each bucket also synchronizes on its own
 * values map to guard its dirty flag. A write decides under the lock whether the bucket is dirty,
 * then notifies listeners after releasing it, so listener callbacks run without the registry lock
 * held.
 */
package unnamed;

import com.veldefen.user.EntitlementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EntitlementRegistry {
    /**
     * Maps a group key to its bucket. It is guarded by lock, which setEntitlement takes for
     * writing when it adds a bucket.
     */
    public final Map<String, EntitlementBucket> buckets = new HashMap<String, EntitlementBucket>();
    public final EntitlementType entitlementType;
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Guarded by synchronizing on the set itself. notifyListeners copies it, so listeners can be
     * added or removed during a notification.
     */
    public final Set<Product> listeners = new HashSet<Product>();

    public EntitlementRegistry(EntitlementType entitlementType) {
        this.entitlementType = entitlementType;
    }

    /**
     * Iterates a copy taken under the set's monitor, so a listener that adds or removes listeners
     * from its callback does not disturb the loop. It is called after the write lock is released.
     */
    public final void notifyListeners(String name, String group, boolean value) {
        List<Product> snapshot;
        synchronized (this.listeners) {
            snapshot = new ArrayList<Product>(this.listeners);
        }
        for (Product product : snapshot) {
            product.onEntitlementChanged(name, group, value, this.entitlementType);
        }
    }

    public boolean addListener(Product product) {
        synchronized (this.listeners) {
            return this.listeners.add(product);
        }
    }

    /**
     * Does nothing if the group has no bucket. Otherwise it clears the dirty flag first, so
     * isDirty reports only whether this putIfAbsent stored a value. A name that already holds true
     * or false keeps it, and no listener is notified.
     */
    public void clearEntitlement(String name, String group, boolean value) {
        boolean dirty;
        this.lock.writeLock().lock();
        try {
            EntitlementBucket bucket = this.buckets.get(group);
            if (bucket == null) {
                return;
            }
            synchronized (EntitlementBucket.valuesOf(bucket)) {
                bucket.dirty = false;
            }
            bucket.putIfAbsent(name, value);
            dirty = bucket.isDirty();
        }
        finally {
            this.lock.writeLock().unlock();
        }
        if (dirty) {
            this.notifyListeners(name, group, value);
        }
    }

    public Boolean getEntitlement(String name, String group) {
        this.lock.readLock().lock();
        try {
            EntitlementBucket bucket = this.buckets.get(group);
            if (bucket == null) {
                return null;
            }
            return EntitlementBucket.valuesOf(bucket).get(name);
        }
        finally {
            this.lock.readLock().unlock();
        }
    }

    public boolean removeListener(Product product) {
        synchronized (this.listeners) {
            return this.listeners.remove(product);
        }
    }

    /**
     * Creates the group's bucket on first use. Unlike clearEntitlement, this does not reset the
     * dirty flag first, so the notify decision reads whatever dirty holds after the put, including
     * a flag set by an earlier write.
     */
    public void setEntitlement(String name, String group, boolean value) {
        boolean dirty;
        this.lock.writeLock().lock();
        try {
            EntitlementBucket bucket = this.buckets.get(group);
            if (bucket == null) {
                bucket = new EntitlementBucket();
                this.buckets.put(group, bucket);
            }
            bucket.put(name, value);
            dirty = bucket.isDirty();
        }
        finally {
            this.lock.writeLock().unlock();
        }
        if (dirty) {
            this.notifyListeners(name, group, value);
        }
    }

    /**
     * Holds one group's flags. The values map doubles as the monitor guarding both the map and
     * dirty.
     */
    public static class EntitlementBucket {
        public boolean dirty;
        public final Map<String, Boolean> values;

        public EntitlementBucket() {
            this.values = new HashMap<String, Boolean>();
        }

        /**
         * Gives the registry the map it locks on in clearEntitlement.
         */
        public static Map<String, Boolean> valuesOf(EntitlementBucket entitlementBucket) {
            return entitlementBucket.values;
        }

        public boolean isDirty() {
            synchronized (this.values) {
                return this.dirty;
            }
        }

        /**
         * Storing the same value as the current one returns early and leaves dirty untouched,
         * while a new name or a changed value sets dirty. Example: calling put(a, true) twice sets
         * dirty on the first call only.
         */
        public void put(String name, Boolean value) {
            synchronized (this.values) {
                Boolean current = this.values.get(name);
                if (current != null) {
                    if (current.equals(value)) {
                        return;
                    }
                }
                this.dirty = true;
                this.values.put(name, value);
            }
        }

        /**
         * Stores the value and sets dirty only when the name has no entry. An existing value is
         * kept.
         */
        public void putIfAbsent(String name, Boolean value) {
            synchronized (this.values) {
                if (this.values.get(name) == null) {
                    this.dirty = true;
                    this.values.put(name, value);
                }
            }
        }
    }
}
