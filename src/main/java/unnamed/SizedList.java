package unnamed;

import java.util.AbstractList;
import java.util.List;
import kotlin.jvm.internal.markers.KMutableList;

public abstract class SizedList extends AbstractList implements List, KMutableList {

    /**
     * Removes the element at index via removeAt and returns it.
     */
    public final Object remove(int index) {
        return removeAt(index);
    }

    public final int size() {
        return getSize();
    }

    public abstract Object removeAt(int index);

    public abstract int getSize();

}
