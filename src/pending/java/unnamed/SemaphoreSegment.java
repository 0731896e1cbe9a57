/*
 * Coroutine semaphore segment holding an atomic array of slots, sized by SemaphoreSupport.
 * Cancelling a slot stores SemaphoreSupport's cancelled marker in it and then calls cleanup.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends Instrument6 {
    public final AtomicReferenceArray<Object> segments = new AtomicReferenceArray<>(SemaphoreSupport.getSegmentSize());

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }

    public SemaphoreSegment(long j, SemaphoreSegment semaphoreSegment, int i) {
        super(j, semaphoreSegment, i);
    }

    public final AtomicReferenceArray<Object> getSegments() {
        return this.segments;
    }

    /**
     * Must match the slot array's length, since both come from getSegmentSize.
     */
    @Override
    public int getSize() {
        return SemaphoreSupport.getSegmentSize();
    }

    @Override
    public void onCancellation(int i, Throwable th, CoroutineContext coroutineContext) {
        // The marker is stored before cleanup runs.
        getSegments().set(i, SemaphoreSupport.getCancelledMarker());
        cleanup();
    }
}
