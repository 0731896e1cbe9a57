/*
 * Starts continuations and routes a failure during the start to the completion continuation. Each
 * start method wraps its work in a try block. If anything is thrown, resumeWithException resumes
 * completion with a kotlin.Result built from the throwable and then rethrows that same throwable,
 * so the caller still sees it. startCoroutineWithReceiverDefaults fills in a default for
 * onCancellation before delegating.
 */
package unnamed;

import kotlin.Result;

public abstract class CoroutineHelpersKt {
    public static final void resumeWithException(sw completion, Throwable throwable) {
        Result.a companion = Result.c;
        completion.resumeWith(Result.a(zy1.a(throwable)));
        // sneakyThrow always throws, so this statement never completes normally; the outer throw
        // only lets the method end there, and checked throwables escape undeclared.
        throw sneakyThrow(throwable);
    }

    public static final void startCoroutineCatching(sw continuation, sw completion) {
        try {
            sw intercepted = ts0.b(continuation);
            Result.a companion = Result.c;
            t40.c(intercepted, Result.a(bm2.a), null, 2, null);
            return;
        }
        catch (Throwable throwable) {
            CoroutineHelpersKt.resumeWithException(completion, throwable);
            return;
        }
    }

    public static final void startCoroutineWithReceiver(lh0 block, Object receiver, sw completion, hh0 onCancellation) {
        try {
            sw intercepted = ts0.b(ts0.a(block, receiver, completion));
            Result.a companion = Result.c;
            t40.b(intercepted, Result.a(bm2.a), onCancellation);
            return;
        }
        catch (Throwable throwable) {
            CoroutineHelpersKt.resumeWithException(completion, throwable);
            return;
        }
    }

    public static void startCoroutineWithReceiverDefaults(lh0 block, Object receiver, sw completion, hh0 onCancellation, int mask, Object marker) {
        // Bit value 4 in mask selects the default, replacing any passed onCancellation with null;
        // marker plays no part.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        CoroutineHelpersKt.startCoroutineWithReceiver(block, receiver, completion, onCancellation);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
