/*
 * A singleton coroutine dispatcher that ignores the coroutine context. It queues each block on
 * DefaultDispatcher's scheduler, tagged with the blocking task context. limitedParallelism returns
 * the singleton itself when the requested count reaches the scheduler's maximum pool size, and the
 * base class's limited view otherwise.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Sends every task to the shared DefaultDispatcher scheduler with the blocking task context.
 * dispatchYield differs only in passing true.
 */
public final class ChartDispatcher extends CoroutineDispatcher
{
    public static final ChartDispatcher instance;

    @Override
    public void dispatch(CoroutineContext context, Runnable block)
    {
        DefaultDispatcher.INSTANCE.enqueue(block, kotlinx.coroutines.scheduling.TasksKt.BlockingContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block)
    {
        DefaultDispatcher.INSTANCE.enqueue(block, kotlinx.coroutines.scheduling.TasksKt.BlockingContext, true);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism)
    {
        ParallelismChecks.checkParallelism(parallelism);
        // The argument is checked first. A request at or above MAX_POOL_SIZE cannot narrow
        // anything, so this dispatcher is reused and no wrapper is built.
        return parallelism >= kotlinx.coroutines.scheduling.TasksKt.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }

    static
    {
        ChartDispatcher dispatcher = new ChartDispatcher();
        instance = dispatcher;
    }
}
