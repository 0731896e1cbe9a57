package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Sends every task to the shared DefaultDispatcher scheduler with SchedulerConfig.taskContext.
 * dispatchYield differs only in passing true.
 */
public final class ChartDispatcher extends CoroutineDispatcher
{
    public static final ChartDispatcher instance;

    @Override
    public void dispatch(CoroutineContext context, Runnable block)
    {
        DefaultDispatcher.INSTANCE.dispatchTask(block, SchedulerConfig.taskContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block)
    {
        DefaultDispatcher.INSTANCE.dispatchTask(block, SchedulerConfig.taskContext, true);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism)
    {
        ParallelismChecks.checkParallelism(parallelism);
        // At or above maxPoolSize, no tighter limit applies, so the same instance is returned.
        // Lower values get the base-class limited view.
        return parallelism >= SchedulerConfig.maxPoolSize ? this : super.limitedParallelism(parallelism);
    }

    static
    {
        ChartDispatcher dispatcher = new ChartDispatcher();
        instance = dispatcher;
    }
}
