/*
 * Adapts any Executor into a coroutine dispatcher by wrapping it in a new ExecutorDispatcher; each
 * call creates a fresh wrapper.
 */
package unnamed;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class ExecutorDispatcherKt {
    public static final CoroutineDispatcher asCoroutineDispatcher(Executor executor) {
        if (executor instanceof DispatcherBackedExecutor) {
            DispatcherBackedExecutor dispatcherExecutor = (DispatcherBackedExecutor) executor;
        }
        return new ExecutorDispatcher(executor);
    }
}
