/*
 * Resumes a continuation with a result. A plain Context2 is resumed directly. A
 * DispatchedContinuationImpl is handled in one of three ways: it stores the wrapped result and
 * resume mode 1 and goes to its dispatcher; it is queued on an unconfined event loop already
 * running on this thread; or its delegate is resumed in place under that event loop. The two
 * BracketedText markers are shared constants, and only the undefined one has a getter here.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class ResumeUtils {

    public static final BracketedText undefinedMarker = new BracketedText("UNDEFINED");
    public static final BracketedText reusableClaimedMarker = new BracketedText("REUSABLE_CLAIMED");

    public static void resumeCancellableDefault(Context2 context2, Object obj, ValueFunction valueFunction, int i, Object obj2) {
        // When bit value 2 is set in i, the given valueFunction is discarded and null is used;
        // obj2 is never read.
        if ((i & 2) != 0) {
            valueFunction = null;
        }
        resumeCancellable(context2, obj, valueFunction);
    }

    public static final BracketedText getUndefinedMarker() {
        return undefinedMarker;
    }

    public static final void resumeCancellable(Context2 context2, Object result, ValueFunction valueFunction) {
        if (context2 instanceof DispatchedContinuationImpl) {
            DispatchedContinuationImpl dispatched = (DispatchedContinuationImpl) context2;
            Object resultState = CompletionStates.wrapWithHandler(result, valueFunction);
            // The result and mode are stored on the continuation before it is handed to the
            // dispatcher, so they are already in place when the dispatch happens.
            if (dispatched.dispatcher.isDispatchNeeded(dispatched.getContext())) {
                dispatched.result = resultState;
                dispatched.resumeMode = 1;
                dispatched.dispatcher.dispatch(dispatched.getContext(), dispatched);
            } else {
                LocalEventLoop eventLoop = EventLoopHolder.INSTANCE.getOrCreateEventLoop();
                // When an unconfined loop is already active, the continuation is queued on it
                // instead of being resumed inline.
                if (eventLoop.isUnconfinedLoopActive()) {
                    dispatched.result = resultState;
                    dispatched.resumeMode = 1;
                    eventLoop.dispatchUnconfined(dispatched);
                } else {
                    // The use count rises before the resume. It drops at the end of the normal
                    // path, or before a throwable from handleException is rethrown, so each
                    // increment is matched once.
                    eventLoop.incrementUseCount(true);
                    try {
                        CoroutineContext coroutineContext = dispatched.getContext();
                        CoroutineJob job = (CoroutineJob) coroutineContext.get(CoroutineJob.Key);
                        // The resume goes ahead only when there is no job or the job is still
                        // active. A cancelled job instead completes the continuation with the
                        // job's CancellationException as a failure.
                        if (job == null || job.isActive()) {
                            Context2 uCont = dispatched.delegate;
                            Object value = dispatched.countOrElement;
                            CoroutineContext ctx = uCont.getContext();
                            Object oldValue = ThreadContextKt.c(ctx, value);
                            UndispatchedCompletion uCont2 = ThreadContextKt.a != oldValue ? CoroutineContextKt.g(uCont, ctx, oldValue) : null;
                            try {
                                dispatched.delegate.resumeWith(result);
                                UnitSingleton unitSingleton = UnitSingleton.INSTANCE;
                            } finally {
                                // The saved thread context value is restored after the delegate
                                // runs, unless uCont2 exists and clearThreadContext returns false.
                                if (uCont2 == null || uCont2.clearThreadContext()) {
                                    ThreadContextKt.a(ctx, oldValue);
                                }
                            }
                        } else {
                            CancellationException cancellationException = job.getCancellationException();
                            dispatched.cancelCompleted(resultState, cancellationException);
                            Result.a companion = Result.c;
                            dispatched.resumeWith(Result.a(ResultKt2.failure(cancellationException)));
                        }
                        // Runs the events queued on the unconfined loop during the resume before
                        // the use count drops.
                        while (eventLoop.processUnconfinedEvent()) {
                        }
                    } catch (Throwable th) {
                        // A throwable from the resume or from running the queued events goes to
                        // handleException; it propagates only if handleException itself throws.
                        try {
                            dispatched.handleException(th, null);
                        } catch (Throwable th2) {
                            eventLoop.decrementUseCount(true);
                            throw th2;
                        }
                    }
                    eventLoop.decrementUseCount(true);
                }
            }
        } else {
            context2.resumeWith(result);
        }
    }
}
