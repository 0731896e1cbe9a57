/*
 * String helpers for debug output: a simple class name, an identity hash in hex, and a toString
 * for Context2 that cannot throw.
 */
package unnamed;

import kotlin.Result;

public abstract class ObjectStrings {
    public static final String simpleClassName(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static final String identityHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static final String safeToString(Context2 context2) {
        // A DebugNameProvider is trusted to name itself, so its own toString is returned directly.
        if (context2 instanceof DebugNameProvider) {
            return context2.toString();
        }
        Object result;
        try {
            Result.a companion = Result.c;
            // The text is toString plus "@" plus the identity hash in hex; any Throwable during
            // this is caught and wrapped.
            result = Result.a(context2 + "@" + identityHex(context2));
        } catch (Throwable th) {
            Result.a companion2 = Result.c;
            result = Result.a(ResultKt2.failure(th));
        }
        // A non-null value here replaces the result with the full class name and identity hash,
        // which does not call toString.
        if (Result.b(result) != null) {
            result = context2.getClass().getName() + "@" + identityHex(context2);
        }
        return (String) result;
    }
}
