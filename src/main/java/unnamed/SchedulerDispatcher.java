/*
 * A coroutine dispatcher backed by a single CoroutineScheduler, which it builds from the pool
 * sizes, idle time and name given to the constructor. dispatch, dispatchYield and enqueue all hand
 * work to that scheduler, and getExecutor exposes it directly.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;

public abstract class SchedulerDispatcher extends ExecutorCoroutineDispatcher {
    public final int corePoolSize;
    public final int maxPoolSize;
    public final long idleTimeNanos;
    public final String schedulerName;
    public CoroutineScheduler scheduler;

    public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleTimeNanos, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleTimeNanos = idleTimeNanos;
        this.schedulerName = schedulerName;
        // createScheduler reads the four fields, so they must be assigned before this call.
        this.scheduler = createScheduler();
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Task context and tail dispatch at their defaults: non-blocking, no tail dispatch.
        this.scheduler.dispatch(runnable, kotlinx.coroutines.scheduling.TasksKt.NonBlockingContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext coroutineContext, Runnable runnable) {
        // The default (non-blocking) task context, with tailDispatch true.
        this.scheduler.dispatch(runnable, kotlinx.coroutines.scheduling.TasksKt.NonBlockingContext, true);
    }

    @Override
    public java.util.concurrent.Executor getExecutor() {
        return this.scheduler;
    }

    public final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleTimeNanos, this.schedulerName);
    }

    /**
     * Unlike dispatch, this lets the caller choose the task context and whether to tail-dispatch.
     */
    public final void enqueue(Runnable runnable, kotlinx.coroutines.scheduling.TaskContext task, boolean tailDispatch) {
        this.scheduler.dispatch(runnable, task, tailDispatch);
    }
}
