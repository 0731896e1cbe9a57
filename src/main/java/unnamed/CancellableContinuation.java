/*
 * Declares a continuation that can be cancelled with a cause, or resumed with a token or without
 * dispatch. Callbacks for cancellation are passed as ValueFunction, and DefaultImpls supplies the
 * default-argument form of cancel.
 */
package unnamed;

public interface CancellableContinuation
extends kotlin.coroutines.Continuation {
    public void attachHandle(ValueFunction handler);

    public boolean cancel(Throwable cause);

    public void completeResume(Object token);

    public void resumeUndispatched(Object value, ValueFunction onCancellation);

    public Object tryResume(Object value, Object idempotent, ValueFunction onCancellation);

    public static abstract class DefaultImpls {
        /**
         * Bit 1 of mask marks the cause as omitted, so cancel receives null instead of throwable.
         * Any non-null marker is rejected with UnsupportedOperationException before cancel runs.
         */
        public static boolean cancelWithDefaults(CancellableContinuation continuation, Throwable throwable, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancel");
            }
            return continuation.cancel((mask & 1) != 0 ? null : throwable);
        }
    }
}
