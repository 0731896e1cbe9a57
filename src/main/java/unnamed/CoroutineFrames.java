/*
 * Builds a synthetic stack frame whose class is the coroutine prefix plus the method name and
 * whose method is "_", reusing the file and line of the throwable's top frame.
 */
package unnamed;

public abstract class CoroutineFrames {
    public static final String COROUTINE_CLASS_PREFIX = "_COROUTINE";

    public static final StackTraceElement coroutineFrame(Throwable throwable, String methodName) {
        return buildCoroutineFrame(throwable, methodName);
    }

    public static final StackTraceElement buildCoroutineFrame(Throwable throwable, String methodName) {
        // The throwable needs at least one stack frame, or this index fails.
        StackTraceElement src = throwable.getStackTrace()[0];
        return new StackTraceElement(COROUTINE_CLASS_PREFIX + "." + methodName, "_", src.getFileName(), src.getLineNumber());
    }
}
