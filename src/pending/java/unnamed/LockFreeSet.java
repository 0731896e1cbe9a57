/*
 * Holds the current LockFreeSetCore in the volatile _cur field, starting with one of capacity 8,
 * and replaces it by compare-and-set through stateUpdater. Each operation works on the core it
 * reads. When that core signals that it can't serve the call, the operation tries to swing _cur to
 * h.next() and loops on whichever core is current then. A failed compare-and-set does no harm,
 * because it means another thread has already moved _cur on.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeSet {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeSet.class, Object.class, "_cur");
    private volatile Object _cur;

    public LockFreeSet(final boolean fair) {
        this._cur = new LockFreeSetCore(8, fair);
    }

    public final boolean add(final Object obj) {
        AtomicReferenceFieldUpdater stateUpdater = LockFreeSet.stateUpdater;
        while (true) {
            final LockFreeSetCore h = (LockFreeSetCore) stateUpdater.get(this);
            // A result of 0 returns true and 2 returns false; 1 advances to the next core and
            // retries; any other value retries after rereading _cur.
            final int a = h.add(obj);
            if (a != 0) {
                if (a != 1) {
                    if (a == 2) {
                        return false;
                    }
                } else {
                    LockFreeSet.stateUpdater.compareAndSet(this, h, h.next());
                }
            } else {
                return true;
            }
        }
    }

    public final void close() {
        AtomicReferenceFieldUpdater stateUpdater = LockFreeSet.stateUpdater;
        while (true) {
            final LockFreeSetCore h = (LockFreeSetCore) stateUpdater.get(this);
            // Advances past each core whose close() returns false until a core accepts the close.
            if (h.close()) {
                break;
            }
            LockFreeSet.stateUpdater.compareAndSet(this, h, h.next());
        }
    }

    public final int size() {
        // Reports only the current core's size, read once without retrying.
        return ((LockFreeSetCore) stateUpdater.get(this)).size();
    }

    public final Object removeFirstOrNull() {
        AtomicReferenceFieldUpdater stateUpdater = LockFreeSet.stateUpdater;
        while (true) {
            final LockFreeSetCore h = (LockFreeSetCore) stateUpdater.get(this);
            final Object j = h.removeFirstOrNull();
            // the core returns REMOVE_FROZEN when it has been frozen; retry on the next core
            if (j != LockFreeSetCore.REMOVE_FROZEN) {
                return j;
            }
            LockFreeSet.stateUpdater.compareAndSet(this, h, h.next());
        }
    }
}
