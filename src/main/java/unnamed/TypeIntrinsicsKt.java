/*
 * Cast helpers in Kotlin's style. asMutableList rejects read-only Kotlin collections, those marked
 * KMappedMarker but not KMutableList, before casting to List. asFunction accepts null or a
 * Function whose arity matches. arity reads ArityProvider first, then maps marker interfaces to 0
 * through 4, else -1. Each failure throws ClassCastException with a "type cannot be cast to
 * target" message whose trace passes through Preconditions.stripStackTrace.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableList;
import kotlin.Function;

public abstract class TypeIntrinsicsKt {

    public static List asMutableList(Object _this) {
        if (_this instanceof KMappedMarker && !(_this instanceof KMutableList)) {
            throwCastError(_this, "kotlin.collections.MutableList");
        }

        return asList(_this);
    }

    public static Object asFunction(Object _this, int arity) {
        // For example a Function that is a BinaryOperation passes asFunction(f, 2). A
        // ValueFunction has arity 1 and fails with "... cannot be cast to
        // kotlin.jvm.functions.Function2".
        if (_this != null && !isFunctionOfArity(_this, arity)) {
            String className = "kotlin.jvm.functions.Function" + String.valueOf(arity);
            throwCastError(_this, className);
        }

        return _this;
    }

    public static List asList(Object _this) {
        try {
            return (List)_this;
        } catch (ClassCastException e) {
            throw throwCastException(e);
        }
    }

    public static int arity(Object _this) {
        if (_this instanceof ArityProvider) {
            return ((ArityProvider)_this).getArity();
        } else if (_this instanceof ObjectSupplier) {
            return 0;
        } else if (_this instanceof ValueFunction) {
            return 1;
        } else if (_this instanceof BinaryOperation) {
            return 2;
        } else if (_this instanceof ThreeArgInvocable) {
            return 3;
        } else {
            if (_this instanceof QuadFunction) {
                return 4;
            }

            return -1;
        }
    }

    public static boolean isFunctionOfArity(Object _this, int arity) {
        return _this instanceof Function && arity(_this) == arity;
    }

    public static Throwable recoverStackTrace(Throwable e) {
        return Preconditions.stripStackTrace(e, TypeIntrinsicsKt.class.getName());
    }

    /**
     * Always throws. The return type lets callers write throw throwCastException(e), so the
     * compiler sees that path end.
     */
    public static ClassCastException throwCastException(ClassCastException e) {

        ClassCastException sanitized = (ClassCastException)recoverStackTrace((Throwable) e);
        throw sanitized;
    }

    public static void throwCastError(Object _this, String className) {
        String typeName = _this == null?"null":_this.getClass().getName();
        String message = typeName + " cannot be cast to " + className;
        throwCastMessage(message);
    }

    public static void throwCastMessage(String message) {
        throw throwCastException(new ClassCastException(message));
    }
}
