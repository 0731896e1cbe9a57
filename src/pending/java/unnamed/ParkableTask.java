/*
 * Lets a subclass name its worker thread so other threads can wake it from LockSupport parking,
 * recording each such wake-up.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public abstract class ParkableTask extends AbstractBlocker {
    public abstract Thread getWorkerThread();

    /**
     * Wakes the worker thread unless called from it.
     */
    public final void unparkWorker() {
        final Thread thread = getWorkerThread();
        if (Thread.currentThread() != thread) {
            Diagnostics.recordUnpark();
            LockSupport.unpark(thread);
        }
    }
}
