/*
 * Static helpers that create sets or join a set with an iterable. Every call is forwarded to
 * SetOperationsKt, SetsJvm or SetUtilsKt without extra logic.
 */
package unnamed;

import java.util.Set;

public abstract class Sets extends SetOperationsKt {

    public static Set plus(Set set, Iterable iterable) {
        return SetOperationsKt.plus(set, iterable);
    }

    /**
     * A call with exactly one argument resolves to this overload, which goes to SetsJvm; the
     * varargs form below goes to SetUtilsKt.
     */
    public static Set setOf(Object obj) {
        return SetsJvm.setOf(obj);
    }

    public static Set unmodifiableSet(Set set) {
        return SetsJvm.unmodifiableSet(set);
    }

    public static Set emptySet() {
        return SetUtilsKt.emptySet();
    }

    public static Set createSet() {
        return SetsJvm.createSet();
    }

    public static Set newHashSetWithCapacity(int i) {
        return SetsJvm.newHashSetWithCapacity(i);
    }

    public static Set setOf(Object... objArr) {
        return SetUtilsKt.setOf(objArr);
    }
}
