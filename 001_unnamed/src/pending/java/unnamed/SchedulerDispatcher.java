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
        // Created after the pool fields are assigned, because createScheduler reads them.
        this.scheduler = createScheduler();
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Mask 6 leaves task context and tail dispatch at their defaults, so the null and false
        // values are ignored.
        CoroutineScheduler.dispatch$default(this.scheduler, runnable, null, false, 6, null);
    }

    @Override
    public void dispatchYield(CoroutineContext coroutineContext, Runnable runnable) {
        // Mask 2 defaults only the task context and keeps tailDispatch true.
        CoroutineScheduler.dispatch$default(this.scheduler, runnable, null, true, 2, null);
    }

    public final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleTimeNanos, this.schedulerName);
    }

    public final void enqueue(Runnable runnable, Resettable task, boolean tailDispatch) {
        this.scheduler.dispatch(runnable, task, tailDispatch);
    }
}
