/*
 * Blocks the calling thread until a coroutine completes, running the event loop meanwhile. It then
 * returns the result or throws the failure. awaitCompletion and afterCompletion cooperate through
 * park and unpark on the stored thread.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

import kotlin.coroutines.CoroutineContext;

public final class BlockingEventLoop extends CoroutineBase {
    public final Thread thread;
    public final EventLoopBase eventLoop;

    public BlockingEventLoop(CoroutineContext context, Thread thread, EventLoopBase eventLoop) {
        super(context, true, true);
        this.thread = thread;
        this.eventLoop = eventLoop;
    }

    public final Object awaitCompletion() {
        TimeSources.current();

        try {
            EventLoopBase loop = this.eventLoop;
            if (loop != null) {
                // The use count is raised for the wait and lowered in the finally block, even when
                // the wait ends by interruption.
                EventLoopBase.incrementUseCount(loop, false, 1, null);
            }

            try {
                // Run queued events and park until the coroutine has completed
                waiting:
                {
                    while (!Thread.interrupted()) {
                        loop = this.eventLoop;
                        // processNextEvent gives the park time. With no loop, the thread parks
                        // until afterCompletion unparks it. Completion is checked before parking,
                        // and an earlier unpark makes the park return at once.
                        long parkTime = loop != null ? loop.processNextEvent() : Long.MAX_VALUE;
                        if (isCompleted()) {
                            break waiting;
                        }
                        TimeSources.current();
                        LockSupport.parkNanos(this, parkTime);
                    }

                    // Reached only when Thread.interrupted(), which also clears the flag, ends the
                    // loop. The coroutine is cancelled before the exception is thrown.
                    InterruptedException ex = new InterruptedException();
                    cancelCoroutine(ex);
                    throw sneakyThrow(ex);
                }
            } finally {
                loop = this.eventLoop;
                if (loop != null) {
                    EventLoopBase.decrementUseCount(loop, false, 1, null);
                }
            }
        } finally {
            TimeSources.current();
        }

        Object res = JobStates.unboxState(getState());
        // If the unboxed state is an rs, its field a is thrown; any other state is returned.
        rs failure = res instanceof rs ? (rs)res : null;
        if (failure != null) {
            throw sneakyThrow(failure.a);
        }
        return res;
    }

    @Override
    public void afterCompletion(Object state) {
        // The waiting thread itself needs no unpark, because its loop checks isCompleted before
        // parking again.
        if (!NullChecks.areEqual(Thread.currentThread(), thread)) {
            Thread target = this.thread;
            TimeSources.current();
            LockSupport.unpark(target);
        }
    }

    @Override
    public boolean isScopedCoroutine() {
        return true;
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
