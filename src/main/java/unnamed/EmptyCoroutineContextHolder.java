/*
 * A singleton coroutine scope whose context is always the empty coroutine context, carrying no
 * job, dispatcher or other elements.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyCoroutineContextHolder implements kotlinx.coroutines.CoroutineScope {
    public static final EmptyCoroutineContextHolder INSTANCE = new EmptyCoroutineContextHolder();

    @Override
    public CoroutineContext getCoroutineContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
