/*
 * Records a cancelled continuation as an exceptional completion, and lets only the first caller of
 * tryResume claim the right to resume it, through an atomic flag on this object.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancelledContinuation extends kotlinx.coroutines.CompletedExceptionally {
    public static final AtomicIntegerFieldUpdater RESUMED_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation.class, "_resumed");

    /**
     * Changed only through RESUMED_UPDATER, which needs a volatile int field of exactly this name.
     */
    private volatile int _resumed = 0; // 0 - not resumed, 1 - resumed

    /*
     * cause is null if the continuation was cancelled normally
     */
    public CancelledContinuation(kotlin.coroutines.Continuation continuation, Throwable cause, boolean handled){
        // With no cause given, a CancellationException that names the continuation through its
        // toString stands in as the cause.
        super(cause != null ? cause : new CancellationException("Continuation " + continuation + " was cancelled normally"), handled);
    }

    public final boolean tryResume() {
        // True only for the call that flips 0 to 1; every later call sees 1 and gets false.
        return RESUMED_UPDATER.compareAndSet(this, 0, 1);
    }
}
