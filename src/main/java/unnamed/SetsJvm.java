package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.MapsKt;

/**
 * The set helpers that the JVM supplies: a one-element set, a read-only view, and new mutable sets.
 */
public abstract class SetsJvm {

    /** A set of one element (read-only). */
    public static Set setOf(Object element) {
        return Collections.singleton(element);
    }

    /** A read-only view of the set. */
    public static Set unmodifiableSet(Set set) {
        return Collections.unmodifiableSet(set);
    }

    /** A new empty set that keeps insertion order. */
    public static Set createSet() {
        return new LinkedHashSet();
    }

    /** A new empty hash set sized for the given number of elements. */
    public static Set newHashSetWithCapacity(int expectedSize) {
        return new HashSet(MapsKt.mapCapacity(expectedSize));
    }
}
