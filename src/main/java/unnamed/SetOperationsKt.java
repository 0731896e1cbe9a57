/*
 * Returns a new insertion-ordered set holding the receiver's items, then the new elements, with
 * duplicates dropped.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class SetOperationsKt extends SetUtilsKt {

    public static Set plus(Set $this$plus, Iterable elements) {
        NullChecks.checkParameterNotNull($this$plus, "<this>");
        NullChecks.checkParameterNotNull(elements, "elements");
        Number n = CollectionsKt.collectionSizeOrNull(elements);
        // Sizes for the sum when elements reports a size, so 3 plus 4 gives 7; otherwise it
        // doubles the receiver's size.
        int capacity = n != null ? n.intValue() + $this$plus.size() : ($this$plus.size() * 2);
        LinkedHashSet result = new LinkedHashSet(MapsKt.mapCapacity(capacity));
        result.addAll($this$plus);
        CollectionsKt.addAll(result, elements);
        return result;
    }
	
}
