package unnamed;

import java.util.AbstractList;
import java.util.List;
import kotlin.jvm.internal.markers.KMutableList;

public abstract class SizedList extends AbstractList implements List, KMutableList {

    /**
     * Returns the element at index via getItem; the list is left unchanged.
     */
    public final Object remove(int index) {
        return getItem(index);
    }

    public final int size() {
        return getSize();
    }

    public abstract Object getItem(int position);

    public abstract int getSize();

}
