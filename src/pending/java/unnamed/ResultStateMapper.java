/*
 * Converts between state objects and values passed through Result.a and Result.b. stateToResult
 * sends a FailedState's cause through FailureFactory.create before Result.a, and passes any other
 * state to Result.a directly. The reverse methods turn a non-null throwable from Result.b into a
 * new FailedState and otherwise return the result itself, or a HandledState that pairs it with a
 * handler.
 */
package unnamed;

import kotlin.Result;

public abstract class ResultStateMapper {
    public static final Object stateToResult(Object state, ContinuationTarget target) {
        Object result;
        if (state instanceof FailedState) {
            Result.a companion = Result.c;
            result = Result.a(FailureFactory.create(((FailedState) state).cause));
        } else {
            result = Result.a(state);
        }
        return result;
    }

    public static final Object resultToState(Object result, CancellableCaller caller) {
        Throwable throwable = Result.b(result);
        return throwable != null ? new FailedState(throwable, false, 2, null) : result;
    }

    public static final Object resultToStateWithHandler(Object result, CancellationHandler handler) {
        Throwable throwable = Result.b(result);
        if (throwable == null) {
            // A successful result is wrapped only when a handler is given; with a null handler it
            // passes through unchanged.
            if (handler != null) {
                result = new HandledState(result, handler);
            }
        } else {
            result = new FailedState(throwable, false, 2, null);
        }
        return result;
    }

    // Bit 0 of the mask drops the handler argument in favour of its default (none)
    public static Object resultToStateWithHandlerDefault(Object result, CancellationHandler handler, int mask, Object marker) {
        return resultToStateWithHandler(result, (mask & 1) != 0 ? null : handler);
    }
}
