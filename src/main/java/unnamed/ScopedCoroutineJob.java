/*
 * Coroutine wrapper that creates its block unintercepted, with itself as receiver and completion,
 * and starts it as a cancellable coroutine only when onStart runs.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ScopedCoroutineJob extends CoroutineErrorHandler
{
    public final kotlin.coroutines.Continuation job;
    
    public ScopedCoroutineJob(final CoroutineContext coroutineContext, final kotlin.jvm.functions.Function2 hasher) {
        super(coroutineContext, false);
        this.job = kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(hasher, this, this);
    }
    
    @Override
    public void onStart() {
        kotlinx.coroutines.intrinsics.CancellableKt.startCoroutineCancellable(this.job, this);
    }
}
