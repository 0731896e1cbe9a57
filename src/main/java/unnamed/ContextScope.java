/*
 * Wraps a given coroutine context as a coroutine scope, so coroutines can be launched in that
 * context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ContextScope implements kotlinx.coroutines.CoroutineScope {
    public final CoroutineContext coroutineContext;

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    public ContextScope(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    @Override
    public String toString() {
        return "CoroutineScope(coroutineContext=" + getCoroutineContext() + ")";
    }
}
