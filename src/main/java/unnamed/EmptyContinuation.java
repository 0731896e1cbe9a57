/*
 * Provides one shared continuation whose context is EmptyCoroutineContext and whose resumeWith
 * ignores any result. It serves where a Continuation is required but nothing should run on resume.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements kotlin.coroutines.Continuation {
    public static final CoroutineContext context;
    public static final EmptyContinuation INSTANCE;

    static {
        EmptyContinuation instance = new EmptyContinuation();
        INSTANCE = instance;
        context = EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
