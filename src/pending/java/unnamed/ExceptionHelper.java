/*
 * Helpers for creating a main coroutine dispatcher. createDispatcher calls the factory and passes
 * any failure to throwOrFail. throwOrFail rethrows that failure or, when there is none, reports a
 * missing Main dispatcher. No path through throwOrFail returns normally.
 */
package unnamed;

import java.util.List;

import kotlin.KotlinNothingValueException;

public abstract class ExceptionHelper {

    public static final AnalysisBase throwOrFail(Throwable th, String str) {
        if (th != null) {
            throw sneakyThrow(th);
        } else {
            // missingMainDispatcher always throws IllegalStateException, so the next line is never
            // reached.
            missingMainDispatcher();
            throw new KotlinNothingValueException();
        }
    }

    public static AnalysisBase throwOrFail$default(Throwable th, String str, int i, Object obj) {
        // Default-argument bridge: bit 0 of the mask replaces th with null and bit 1 replaces str.
        // For example, mask 3 ends in the missing-dispatcher exception.
        if ((i & 1) != 0) {
            th = null;
        }
        if ((i & 2) != 0) {
            str = null;
        }
        return throwOrFail(th, str);
    }

    public static final boolean isImmediateFailed(MainCoroutineDispatcher mainCoroutineDispatcher) {
        // True only when immediate() returns an AnalysisBase.
        return mainCoroutineDispatcher.immediate() instanceof AnalysisBase;
    }

    public static final Void missingMainDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    public static final MainCoroutineDispatcher createDispatcher(ParamFactory paramFactory, List list) {
        try {
            return paramFactory.create(list);
        } catch (Throwable th) {
            return throwOrFail(th, paramFactory.getName());
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
