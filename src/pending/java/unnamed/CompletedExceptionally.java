/*
 * Wraps a throwable with a handled flag that can be set once across threads through an atomic
 * field updater.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class CompletedExceptionally {
    public static final AtomicIntegerFieldUpdater handledUpdater = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "_handled");
    private volatile int _handled;
    public final Throwable exception;

    public CompletedExceptionally(Throwable exception, boolean handled, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Mirrors Kotlin's default-argument form: when the mask has the 2 bit set, handled was
        // omitted and defaults to false.
        this(exception, (mask & 2) != 0 ? false : handled);
    }

    public CompletedExceptionally(Throwable exception, boolean handled) {
        super();
        this.exception = exception;
        this._handled = handled ? 1 : 0;
    }

    public final boolean isHandled() {
        return handledUpdater.get(this) != 0;
    }

    public final boolean markHandled() {
        // Only a call that moves the flag from 0 to 1 returns true; repeat calls, or any call on
        // an instance created as handled, return false.
        return handledUpdater.compareAndSet(this, 0, 1);
    }

    @Override
    public String toString() {
        return ObjectStrings.simpleClassName((Object)this) + '[' + this.exception + ']';
    }
}
