/*
 * Adapts a CancellableContinuation2 to an error callback. invoke casts its argument to Throwable
 * and returns the unit singleton. handleError ignores the passed cause and cancels with the cause
 * derived from this handler's job.
 */
package unnamed;

public final class ContinuationErrorHandler extends ContinuationImpl {
    public final CancellableContinuation2 continuation;

    public ContinuationErrorHandler(CancellableContinuation2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public void handleError(Throwable cause) {
        this.continuation.cancelFromParent(this.continuation.getCancellationCause(getJob()));
    }

    @Override
    public Object invoke(Object o) {
        handleError((Throwable) o);
        return UnitSingleton.INSTANCE;
    }
}
