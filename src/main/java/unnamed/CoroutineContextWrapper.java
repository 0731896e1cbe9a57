/*
 * Pairs a coroutine context with a throwable. fold, get, minusKey and plus all go straight to the
 * wrapped context, while the exception is only stored in a public field.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextWrapper implements CoroutineContext {
    public final Throwable exception;
    public final CoroutineContext context;

    public CoroutineContextWrapper(Throwable exception, CoroutineContext context) {
        this.exception = exception;
        this.context = context;
    }

    @Override
    public <R> R fold(R initial, kotlin.jvm.functions.Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Returns the delegate's combined context, so the result is no longer a wrapper and no
        // longer carries the exception.
        return this.context.plus(context);
    }
}
