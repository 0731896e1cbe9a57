package unnamed;

public abstract class CoroutineIntrinsics extends kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt {

    /**
     * Returns the marker a suspending function hands back when it suspends instead of completing.
     */
    public static Object getCoroutineSuspended() {
        return kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
    }

}
