/*
 * An entry-set view over a Kotlin MapBuilder. Size, emptiness and clear are forwarded to the map,
 * and membership, iteration and single removal go to its own members. Adding is rejected with
 * UnsupportedOperationException. removeAll and retainAll call backing.t() before using the
 * superclass's bulk logic.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kotlin.collections.builders.MapBuilder;

public final class MapBuilderEntrySet extends EntrySetBase {
    public final MapBuilder backing;

    public MapBuilderEntrySet(MapBuilder backing) {
        super();
        this.backing = backing;
    }

    public boolean addEntry(Map.Entry element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // Clears the backing map itself, not just this view.
        this.backing.clear();
    }

    @Override
    public boolean contains(Map.Entry element) {
        return this.backing.x(element);
    }

    @Override
    public boolean containsAll(Collection elements) {
        return this.backing.w(elements);
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return backing.E();
    }

    @Override
    public boolean remove(Map.Entry element) {
        return this.backing.l0(element);
    }

    @Override
    public boolean removeAll(Collection elements) {
        this.backing.t();
        return super.removeAll(elements);
    }

    @Override
    public boolean retainAll(Collection elements) {
        this.backing.t();
        return super.retainAll(elements);
    }

    @Override
    public int getSize() {
        return this.backing.size();
    }

    @Override
    public boolean add(Object e) {
        // The cast runs first, so a non-entry argument fails with ClassCastException rather than
        // UnsupportedOperationException.
        return this.addEntry((Map.Entry) e);
    }
}
