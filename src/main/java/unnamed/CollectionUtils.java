package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtils {

    /**
     * Removes the first element equal to item; returns false when there is none.
     */
    public static boolean removeItem(List list, Object item) {
        return list.remove(item);
    }

    /**
     * The iterable hands out the given iterator, so it can be walked once.
     */
    public static Iterable toIterable(final Iterator iterator) {
        return new Iterable() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        };
    }

    public static List toList(Iterable iterable) {
        List list = new ArrayList();
        for (Object item : iterable) {
            list.add(item);
        }
        return list;
    }
}
