/*
 * A Set backed by a HashMap that maps each element to itself: membership is tested on keys and
 * iteration runs over the stored values.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;

public class SelfKeyedSet extends AbstractSet {
    public final HashMap backing = new HashMap();

    @Override
    public boolean add(Object o) {
        // Adding an element equal to one already present replaces the stored instance, so the
        // iterator yields the newest one. Add still returns true in that case.
        this.backing.put(o, o);
        return true;
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean contains(Object o) {
        return this.backing.containsKey(o);
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.backing.values().iterator();
    }

    @Override
    public boolean remove(Object o) {
        // Because each stored value is the element itself, removing a present non-null element
        // returns true.
        return this.backing.remove(o) != null;
    }

    @Override
    public int size() {
        return this.backing.size();
    }
}
