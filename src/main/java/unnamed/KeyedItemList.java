package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Base list backed by an ArrayList, with a Hashtable beside it that rejects null keys and values.
 * clear() empties both. Subclasses supply fetching, key lookup, removal, replacement, index search
 * and the sort hook.
 */
public abstract class KeyedItemList implements WorkspaceList {

    //region Iterator
    // Iterator over the items of the list; fails fast when the size of the list changes
    public class ItemIterator implements Iterator {
        /**
         * Fail-fast covers size changes only. Replacing an item in place goes undetected, and
         * hasNext() does not check at all.
         */
        public int cursor;
        public int expectedSize;

        // Store in order to perform fail-fast strategy for the concurrent modification exception.
        public ItemIterator() {
            super();
            this.cursor = 0;
            this.expectedSize = getSize();
        }

        public final void checkForComodification() {
            if (getSize() != this.expectedSize) {
                throw new ConcurrentModificationException();
            }
        }

        @Override
        public boolean hasNext() {
            return this.cursor < getSize();
        }

        @Override
        public Object next() {
            // Know if the items of the list has been changed and throws exception
            checkForComodification();
            if (this.cursor >= getSize()) {
                throw new NoSuchElementException();
            }
            Object obj = getItem(this.cursor);
            this.cursor += 1;
            return obj;
        }

        @Override
        public void remove() {
            // remove() needs a preceding next().
            if (this.cursor <= 0) {
                throw new IllegalStateException();
            }
            checkForComodification();
            try {
                // Apply getItemAt to the item before the cursor and step back
                getItemAt(this.cursor - 1);
                this.cursor -= 1;
                // expectedSize is re-read, so a size change caused by fetchItem does not fail the
                // next call.
                this.expectedSize = getSize();
            } catch (IndexOutOfBoundsException e) {
                // An index error from getItemAt is reported as a concurrent modification.
                throw new ConcurrentModificationException();
            }
        }
    }
    //endregion

    //region Fields
    public final Transformer2 itemSource;
    public final List items;
    public final Map itemMap;
    //endregion

    //region Constructors
    public KeyedItemList(Transformer2 itemSourceParam) {
        super();
        this.itemSource = itemSourceParam;
        this.items = new ArrayList();
        this.itemMap = new Hashtable();
    }
    //endregion

    //region Item collection management methods

    @Override
    public final Object getItem(int index) {
        // getItem returns the stored element, while getItemAt hands the checked index to
        // fetchItem.
        if ((index < 0) || (index >= this.items.size())) {
            throw new IndexOutOfBoundsException("There is no available item on position " + index +
                    ".");
        }
        return this.items.get(index);
    }

    @Override
    public final Object get(int index) {
        return getItem(index);
    }

    /**
     * Passes the position on the list to fetchItem after checking it
     *
     * @param index index of the item
     * @return The result of fetchItem for 'index'
     * @throws IndexOutOfBoundsException if there is no item at 'index'
     */
    @Override
    public final Object getItemAt(int index) {
        if ((index < 0) || (index >= this.items.size())) {
            throw new IndexOutOfBoundsException("There is no available item on position " + index +
                    ".");
        }
        return fetchItem(index);
    }

    public abstract Object fetchItem(int index);

    public final void clear() {
        this.itemMap.clear();
        this.items.clear();
    }

    /**
     * Finds an item with the given key in the list
     *
     * @param key key of the item to search for
     * @return the item returned by findByKey
     */
    public Object getByKey(Object key) {
        // Null keys are rejected before findByKey sees them.
        if (key == null) {
            throw new NullPointerException("The item key to find the item from the list cannot be " +
                    "null.");
        }
        return findByKey(key);
    }

    /**
     * Finds an item from the given source in the list, if it has been found
     *
     * @param equalityChecker equalityChecker to test the equality between the elements of the list
     * @param item            item to search for
     * @return item if this list contains the specified element or null if this list does not contain
     * the element
     */
    public final Object find(EquivalenceChecker equalityChecker, Object item) {
        // Returns the first match in list order. The list element is passed to the checker first
        // and the searched item second.
        for (int i = 0; i < this.items.size(); i++) {
            Object currentItem = this.items.get(i);
            if (equalityChecker.areEquivalent(currentItem, item)) {
                return currentItem;
            }
        }
        return null;
    }

    public abstract Object findByKey(Object key);

    public final void onRemove(Object item) {
        if (item == null) {
            throw new NullPointerException("The item to remove from the list cannot be null.");
        }
        removeItem(item);
    }

    public abstract void removeItem(Object item);

    public final void replaceItem(Object newValue, Object oldValue) {
        // When both values are null, the message names the old value because the later check
        // overwrites it. trim drops the trailing space.
        String errorMessage = null;
        if (newValue == null) {
            errorMessage = "The new item to insert in the list cannot be null. ";
        }
        if (oldValue == null) {
            errorMessage = "The existing item to replace from the list cannot be null. ";
        }
        if (errorMessage != null) {
            throw new NullPointerException(errorMessage.trim());
        }
        performReplace(newValue, oldValue);
    }

    public abstract void performReplace(Object newValue, Object oldValue);

    @Override
    public final int getSize() {
        return this.items.size();
    }

    public final Integer indexOf(Object obj) {
        if (obj == null) {
            throw new NullPointerException("The item to find its index from the list cannot be null.");
        }
        return findIndex(obj);
    }

    public abstract Integer findIndex(Object item);

    /**
     * Sorts the list
     *
     * @param comparator - indicates how sorting should be done
     */
    public final void sort(Comparator comparator) {
        // Lists of 0 or 1 items are left alone and onSort is not called. Collections.sort is
        // stable, and a null comparator uses natural ordering.
        if (this.items.size() > 1) {
            Collections.sort(this.items, comparator);
            onSort();
        }
    }

    public abstract void onSort();

    //endregion

    //region Iterator methods
    @Override
    public final boolean isEmpty() {
        return (getSize() == 0);
    }

    @Override
    public Iterator iterator() {
        return new ItemIterator();
    }
    //endregion
}
