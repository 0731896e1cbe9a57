/*
 * Static forwarders to kotlin.jvm.internal.Intrinsics that let code make Kotlin's null, equality
 * and initialization checks under several alias names. Most of them return nothing and report a
 * failed check only by throwing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null checks that Kotlin-compiled code makes, under the names that the code calls them by;
 * each one is kotlin.jvm.internal.Intrinsics of the served kotlin-stdlib.
 */
public final class NullChecks {
    /**
     * Not instantiable, since every member is static.
     */
    private NullChecks() {
    }

    /**
     * Returns the value after checking it, so that a checked value can be used in place.
     */
    public static <T> T checkNotNull(T value) {
        Intrinsics.checkNotNull(value);
        return value;
    }

    public static void checkNotNull(Object value, String message) {
        Intrinsics.checkNotNull(value, message);
    }

    /**
     * Despite its name, this fails when value is null, the same way checkNotNull does.
     */
    public static void checkNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /**
     * This and the next two methods are aliases of checkNotNullParameter, and the failure message
     * names paramName.
     */
    public static void checkParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionValueNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /**
     * Null-safe comparison: two nulls are equal, and otherwise first.equals(second) decides.
     */
    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /**
     * This never returns normally; it throws Kotlin's UninitializedPropertyAccessException for the
     * named property.
     */
    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * This throws on every call, like throwUninitialized.
     */
    public static void checkInitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
