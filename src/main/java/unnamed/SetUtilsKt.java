/*
 * Builds read-only sets. setOf copies its elements into an insertion-ordered LinkedHashSet
 * presized with mapCapacity, so duplicates collapse. optimizeReadOnlySet swaps a set of size 0 or
 * 1 for the shared empty or single-element form and returns larger sets unchanged.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;

public abstract class SetUtilsKt extends SetsJvm {
    public static Set emptySet() {
        return EmptySet.INSTANCE;
    }

    public static Set setOf(Object... elements) {
        NullChecks.checkNotNullParameter(elements, "elements");
        return (Set) ArraysKt.toCollection(elements, new LinkedHashSet(MapsKt.mapCapacity(elements.length)));
    }

    public static final Set optimizeReadOnlySet(Set set) {
        NullChecks.checkNotNullParameter(set, "<this>");
        switch (set.size()) {
            case 0:
                return Sets.emptySet();
            case 1:
                return Sets.setOf(set.iterator().next());
            default:
                return set;
        }
    }
}
