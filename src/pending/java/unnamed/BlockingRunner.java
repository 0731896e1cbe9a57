/*
 * Runs a suspending action on the calling thread, blocks until it finishes and returns its result.
 * If the context has no interceptor, an event loop is fetched or created and added to the context.
 * If there is one, its loop is reused only when it may process events from this context; otherwise
 * the current loop is looked up. A blocking executor bound to the current thread and that loop is
 * then started and joined.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineStart;

public abstract class BlockingRunner {

    /**
     * Bit 0 of i marks an omitted context, which is replaced with the empty context: i = 1 uses
     * the empty context, i = 0 keeps the given one. The call then goes to
     * CoroutineBuildersKt.runBlocking.
     */
    public static Object runBlocking(CoroutineContext coroutineContext, SuspendAction contAction, int i, Object contCoreScope) {
        if ((i & 1) != 0) {
            coroutineContext = EmptyCoroutineContext.INSTANCE;
        }
        return CoroutineBuildersKt.runBlocking(coroutineContext, contAction);
    }

    public static final Object runBlocking(CoroutineContext context, SuspendAction block) {
        Thread currentThread = Thread.currentThread();
        ContextInterceptor interceptor = (ContextInterceptor) context.get(ContextInterceptor.KEY);
        EventLoop eventLoop;
        CoroutineContext newContext;
        if (interceptor == null) {
            eventLoop = EventLoopRegistry.INSTANCE.getOrCreateEventLoop();
            // Adding the loop to the context makes it the dispatcher the new coroutine runs on.
            newContext = CoroutineContextKt.newCoroutineContext(GlobalCoroutineScope.INSTANCE, context.plus(eventLoop));
        } else {
            boolean isEventLoop = interceptor instanceof EventLoop;
            eventLoop = null;
            EventLoop interceptorLoop;
            if (isEventLoop) {
                interceptorLoop = (EventLoop) interceptor;
            } else {
                interceptorLoop = null;
            }
            if (interceptorLoop != null) {
                // Reuse the interceptor's loop only if it may process events from this context
                if (interceptorLoop.shouldBeProcessedFromContext()) {
                    eventLoop = interceptorLoop;
                }
                if (eventLoop == null) {
                    eventLoop = EventLoopRegistry.INSTANCE.getCurrentEventLoop();
                }
            } else {
                eventLoop = EventLoopRegistry.INSTANCE.getCurrentEventLoop();
            }
            // With an interceptor present, the caller's context is kept as given and no loop is
            // added.
            newContext = CoroutineContextKt.newCoroutineContext(GlobalCoroutineScope.INSTANCE, context);
        }
        // The captured thread is the one joinBlocking parks until the action completes.
        BlockingExecutor blockingExecutor = new BlockingExecutor(newContext, currentThread, eventLoop);
        blockingExecutor.start(CoroutineStart.DEFAULT, blockingExecutor, block);
        return blockingExecutor.joinBlocking();
    }
}
