package unnamed;

import kotlin.coroutines.CoroutineContext;

public class CoroutineErrorHandler extends BaseCoroutine {

    public CoroutineErrorHandler(CoroutineContext context, boolean rethrowExceptions) {
        super(context, true, rethrowExceptions);
    }

    @Override
    public boolean handleException(Throwable throwable) {
        ExceptionDispatcher.dispatch(getContext(), throwable);
        // Returning true marks the throwable as handled once it has been dispatched.
        return true;
    }
}
