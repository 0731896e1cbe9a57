/*
 * A process-wide coroutine dispatcher singleton on SchedulerDispatcher, built with the coroutine
 * library's default pool sizes, keep-alive time and scheduler name. It cannot be closed and
 * reports itself as Dispatchers.Default.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DefaultDispatcher extends SchedulerDispatcher {
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    public DefaultDispatcher() {
        super(kotlinx.coroutines.scheduling.TasksKt.CORE_POOL_SIZE, kotlinx.coroutines.scheduling.TasksKt.MAX_POOL_SIZE, kotlinx.coroutines.scheduling.TasksKt.IDLE_WORKER_KEEP_ALIVE_NS, kotlinx.coroutines.scheduling.TasksKt.DEFAULT_SCHEDULER_NAME);
    }

    /**
     * Always throws, so the shared INSTANCE can never be shut down through close.
     */
    @Override
    public void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        ParallelismChecks.checkParallelism(parallelism);
        // After checkParallelism validates the argument, any request of at least CORE_POOL_SIZE
        // returns this same dispatcher. Smaller values get the superclass's limited view.
        return parallelism >= kotlinx.coroutines.scheduling.TasksKt.CORE_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
