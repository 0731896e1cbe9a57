/*
 * Static argument and state checks: null checks that throw with a class name, a message or
 * nothing, thin pass-throughs to Kotlin's Intrinsics helpers, and a helper that trims a
 * throwable's stack trace up to a given class.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class Preconditions {

    public static void checkSet(Object ref, Class clazz) {
        // Reports an unset dependency as IllegalStateException named by the class's canonical
        // name, e.g. "java.lang.String must be set".
        if (ref == null)
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
    }

    public static Object checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    public static Object requireNonNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }

        return obj;
    }

    // The checks of Kotlin-compiled code, under the names that it calls them by: each one is
    // kotlin.jvm.internal.Intrinsics of the served kotlin-stdlib.

    public static void checkParameterIsNotNull(Object value, String paramName) {
        Intrinsics.checkParameterIsNotNull(value, paramName);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        // Despite its different name, this calls the same Intrinsics check as
        // checkNotNullParameter.
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int compare(int first, int second) {
        return Intrinsics.compare(first, second);
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * Drops the frames above the last frame of the named class from the throwable's stack trace, and
     * returns it.
     */
    public static Throwable stripStackTrace(Throwable throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // Starting at -1 means that when the class never appears, copying from index 0 keeps the
        // whole trace.
        int last = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            // The loop runs to the end so the last matching frame wins; e.g. with the class at
            // frames 1 and 3 of six, only frames 4 and 5 remain.
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(java.util.Arrays.copyOfRange(stackTrace, last + 1, stackTrace.length));
        return throwable;
    }
}
