package unnamed;

import kotlin.Result;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineUtils {

    /**
     * Runs the block with the given value on the intercepted completion and resumes
     * the completion with the result unless the block suspended.
     */
    public static final void resumeWithCoroutine(BinaryOperation block, Object value, Context2 completion)
    {
        // The block receives the intercepted completion, and all resumption goes through it.
        final Context2 completion1 = DebugProbes.intercept(completion);
        Object result;
        try
        {
            CoroutineContext context = completion.getContext();
            // The coroutine's thread context is installed for the block and restored in finally,
            // even if the block throws.
            Object oldValue = ThreadContextKt.c(context, null);
            try
            {
                result = ((BinaryOperation) TypeIntrinsicsKt.asFunction(block, 2)).invoke(value, completion1);
            }
            finally
            {
                ThreadContextKt.a(context, oldValue);
            }
        }
        catch (Throwable e)
        {
            Result.a companion = Result.c;
            completion1.resumeWith(Result.a(ResultKt2.failure(e)));
            return;
        }
        // The suspended marker means the block resumes the completion itself later.
        if (result != IntrinsicsKt.getCoroutineSuspended())
        {
            completion1.resumeWith(Result.a(result));
        }
    }

    /**
     * Runs the block with the given value on the receiver and returns its completed state,
     * or the suspended marker if the block or the receiver is not done yet.
     */
    public static final Object runInScope(ResumeCallerContinuation receiver, Object value, BinaryOperation block)
    {
        Object response;
        try {
            response = ((BinaryOperation) TypeIntrinsicsKt.asFunction(block, 2)).invoke(value, receiver);
        } catch (Throwable e) {
            // A throw becomes a completion state, so it goes through tryResume like a normal
            // result.
            response = new CompletedExceptionally(e, false, 2, null);
        }
        final Object result;
        if (response == IntrinsicsKt.getCoroutineSuspended()) result = IntrinsicsKt.getCoroutineSuspended();
        else {
            final Object data = receiver.tryResume(response);
            // PENDING means the receiver is not finished yet, so report suspension.
            if (data == CompletionStates.PENDING) result = IntrinsicsKt.getCoroutineSuspended();
            else {
                if (data instanceof CompletedExceptionally) throw sneakyThrow(((CompletedExceptionally) data).exception);
                else result = CompletionStates.unbox(data);
            }
        }
        return result;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so checked exceptions are rethrown unchanged.
        throw (T) thrown;
    }

}
