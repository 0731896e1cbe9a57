/*
 * Shared read-only ListIterator over no elements: it reports no next or previous element, fails on
 * next and previous, and rejects every change.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * The iterator over nothing that the empty sequences hand out; there is one shared instance.
 */
public final class EmptyIterator implements ListIterator, KMappedMarker {
    /**
     * The iterator holds no state, so this one instance can serve every empty sequence.
     */
    public static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public int nextIndex() {
        // nextIndex 0 and previousIndex -1 are the positions at the start of an empty list, as
        // ListIterator defines them.
        return 0;
    }

    @Override
    public int previousIndex() {
        return -1;
    }

    @Override
    public Object next() {
        // NoSuchElementException matches the Iterator contract when hasNext is false.
        throw new NoSuchElementException();
    }

    @Override
    public Object previous() {
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        // All three mutators throw the same UnsupportedOperationException.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void set(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
