/*
 * A coroutine that passes job failures to its context's exception handling through
 * handleCoroutineException, and returns true to report each such failure as handled.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public class CoroutineErrorHandler extends kotlinx.coroutines.AbstractCoroutine {

    public CoroutineErrorHandler(CoroutineContext context, boolean rethrowExceptions) {
        super(context, true, rethrowExceptions);
    }

    @Override
    public boolean handleJobException(Throwable throwable) {
        kotlinx.coroutines.CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), throwable);
        return true;
    }
}
