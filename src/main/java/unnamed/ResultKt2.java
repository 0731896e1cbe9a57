/*
 * Java helpers that create a kotlin Result failure value and rethrow the exception held in one.
 */
package unnamed;

import kotlin.Result;

public abstract class ResultKt2 {

    public static final Object failure(Throwable exception) {
        NullChecks.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            // Generic erasure lets the stored throwable, even a checked one, escape unwrapped; the
            // throw keyword only satisfies the compiler, as sneakyThrow never returns.
            throw ResultKt2.<RuntimeException>sneakyThrow(((Result.Failure) result).exception);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
