/*
 * Gives access to a priority thread pool for events and to a general executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface AsyncContext {
    PriorityThreadPoolExecutor getEventHandler();

    Executor getExecutor();
}
