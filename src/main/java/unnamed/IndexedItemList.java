/*
 * Keeps an ordered item list together with a map from each item's key, computed by itemSource, to
 * that item's position. Every change that shifts positions calls reindexFrom with the first
 * affected index, which rewrites the map entries from there to the end; onSort rebuilds the whole
 * map. Adding an item whose key is already present replaces that item in its current slot instead
 * of inserting a second one, so keys stay unique.
 */
package unnamed;

import java.util.List;

public class IndexedItemList extends KeyedItemList {
    public IndexedItemList(Transformer2 transformer2) {
        super(transformer2);
    }

    @Override
    public final Object fetchItem(int i) {
        // The key's entry is removed because the removed item no longer has a position; the
        // positions after it are then renumbered.
        Object o = this.items.remove(i);
        this.itemMap.remove(this.keyOf(o));
        this.reindexFrom(i);
        return o;
    }

    @Override
    public final void removeItem(Object object) {
        Object object2 = this.keyOf(object);
        // Removing the map entry for the item's key also returns the position to delete.
        Integer n = (Integer) this.itemMap.remove(object2);
        if (n == null) {
            throw new IllegalArgumentException("The item to remove with the map key \'" + object2 + "\' does not exist in the map.");
        }
        this.items.remove(n.intValue());
        this.reindexFrom(n.intValue());
    }

    @Override
    public final void performReplace(Object object, Object object2) {
        // object2 is the item being replaced and its key finds the slot, while object is the new
        // item.
        Object object3 = this.keyOf(object2);
        Integer n = (Integer) this.itemMap.remove(object3);
        if (n == null) {
            throw new IllegalArgumentException("The item to be replaced with the map key \'" + object3 + "\' does not exist in the list.");
        }
        // If the new item is not yet indexed, it takes the old slot under its own key. Otherwise
        // the old slot is dropped, later positions are renumbered, and the new item stays at its
        // existing position.
        if (this.indexOf(object) == null) {
            this.items.set(n.intValue(), object);
            object3 = this.keyOf(object);
            this.itemMap.put(object3, n);
        } else {
            this.items.remove(n.intValue());
            this.reindexFrom(n.intValue());
        }
    }

    @Override
    public final Object findByKey(Object object) {
        // The argument here is already a key, unlike indexOfKey, which derives the key from an
        // item.
        Integer n = this.findIndex(object);
        if (n != null) {
            return this.getItem(n.intValue());
        }
        return null;
    }

    @Override
    public final Integer indexOfKey(Object object) {
        return this.findIndex(this.keyOf(object));
    }

    @Override
    public final void onSort() {
        this.itemMap.clear();
        int n = 0;
        while (n < this.items.size()) {
            Object o = this.keyOf(this.items.get(n));
            this.itemMap.put(o, n);
            ++n;
        }
    }

    public void addAll(int nOff, List _items) {
        if (nOff > this.items.size() || nOff < 0) {
            throw new IndexOutOfBoundsException("The items cannot be added in the list starting from the position " + nOff + ".");
        }
        int n = nOff;
        for(int i=0; i< _items.size(); i++) {
            Object o = _items.get(i);
            Integer n2;
            if (o == null) {
                throw new NullPointerException("The item to add from the position " + i + " cannot be null.");
            }
            // Example: for items [A,B] and addAll(1, [C, A2]) where A2 shares A's key, C is
            // inserted at 1 giving [A,C,B], then A2 overwrites A at 0. Only inserts advance n.
            if ((n2 = this.findIndex(this.keyOf(o))) == null) {
                this.items.add(n, o);
                // keep the key map in step with the shifted positions
                this.reindexFrom(n);
                ++n;
                continue;
            }
            this.items.set(n2, o);
        }
        // A final renumbering from nOff covers all inserted positions.
        this.reindexFrom(nOff);
    }

    public void insert(int nOff, Object object) {
        if (object == null) {
            throw new NullPointerException("The item to add in the list cannot be null.");
        }
        if (nOff > this.items.size() || nOff < 0) {
            throw new IndexOutOfBoundsException("The item cannot be added in the list on the position " + nOff + ".");
        }
        // When the key already exists, the item keeps that position and nOff is ignored.
        Integer n = this.findIndex(this.keyOf(object));
        if (n == null) {
            this.items.add(nOff, object);
            this.reindexFrom(nOff);
        } else {
            this.items.set(n, object);
        }
    }

    public void add(Object object) {
        if (object == null) {
            throw new NullPointerException("The item to add in the list cannot be null.");
        }
        Object o = this.keyOf(object);
        Integer n = this.findIndex(o);
        if (n == null) {
            this.items.add(object);
            // Appending shifts no positions, so only the new entry needs mapping.
            this.itemMap.put(o, this.items.size() - 1);
        } else {
            this.items.set(n, object);
        }
    }

    public Integer findIndex(Object object) {
        if (object == null) {
            throw new NullPointerException("The item key to find its index in the list cannot be null.");
        }
        return (Integer)this.itemMap.get(object);
    }

    public final Object keyOf(Object object) {
        // Null keys are rejected so that map lookups stay well defined.
        Object result = this.itemSource.apply(object);
        if (result == null) {
            throw new NullPointerException("The item key cannot be null.");
        }
        return result;
    }

    public void move(int n, int n2) {
        Object o = this.items.remove(n);
        this.items.add(n2, o);
        // Only positions between the two indexes shift: move(3,1) moves positions 1 to 3, and
        // reindexing from the smaller index covers them.
        this.reindexFrom(Math.min(n, n2));
    }

    /**
     * Overwrites map entries only; callers remove the entries of items taken out of the list.
     */
    public final void reindexFrom(int nOff) {
        int n = nOff;
        while (n < this.items.size()) {
            Object o = this.keyOf(this.items.get(n));
            this.itemMap.put(o, n);
            ++n;
        }
    }
}
