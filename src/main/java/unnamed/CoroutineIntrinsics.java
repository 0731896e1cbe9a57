/*
 * Exposes Kotlin's coroutine suspended marker through a plain static Java accessor.
 */
package unnamed;

public abstract class CoroutineIntrinsics {

    public static Object getCoroutineSuspended() {
        return kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
    }

}
