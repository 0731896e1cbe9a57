/*
 * Completion handler that resumes its PendingContinuation with the final state of the job returned
 * by getJob(). handle ignores its argument and reads that job's state. A CompletedExceptionally
 * state resumes with a failure carrying its exception; any other state resumes with the value that
 * JobStates.unboxState returns.
 */
package unnamed;

import kotlin.Result;

public final class ResumeOnCancellation extends AbstractJobHolder {
    public final PendingContinuation continuation;

    public ResumeOnCancellation(final PendingContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public Object invoke(final Object o) {
        // The argument must be a Throwable or null; Unit is returned.
        this.handle((Throwable) o);
        return UnitValue.INSTANCE;
    }

    @Override
    public void handle(final Throwable exception) {
        final Object x = this.getJob().getState();
        if (x instanceof CompletedExceptionally) {
            final Context2 continuation = this.continuation;
            final Result.Companion companion = Result.Companion;
            continuation.resumeWith(Result.a(ResultFailures.createFailure(((CompletedExceptionally) x).exception)));
            return;
        }
        final Context2 continuation2 = this.continuation;
        final Result.Companion companion2 = Result.Companion;
        continuation2.resumeWith(Result.a(JobStates.unboxState(x)));
    }
}
