package unnamed;

/**
 * Hash table keyed by short, with chained buckets and no locking. A key's hash is the key's own
 * value.
 */
public class LinkedHashTable implements Cloneable {

    /**
     * Single instance of empty array.
     */
	public static final short[] EMPTY_KEYS = new short[0];

    /**
     * The hash table data.
     */
	public transient Entry[] table;

    /**
     * The total number of entries in the hash table.
     */
	public transient int count;

    /**
     * The table is rehashed when its size reaches this threshold.  (The
     * value of this field is (int)(capacity * loadFactor).)
     */
	public int threshold;

    /**
     * The load factor for the hashtable.
     */
	public float loadFactor;

	/**
	 * Default instance
	 * @param initialCapacity initial capacity
	 */
	public LinkedHashTable(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

    /**
     * Constructs a new hashtable with the specified initial capacity
     * and the specified load factor.
     *
     * @param      initialCapacity   the initial capacity of the hashtable.
     * @param      loadFactor        the load factor of the hashtable.
     * @exception IllegalArgumentException  if the initial capacity is less
     *              than zero, or if the load factor is nonpositive.
     */
    public LinkedHashTable(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: "+
                                               initialCapacity);
        if (loadFactor <= 0)
            throw new IllegalArgumentException("Illegal Load: "+loadFactor);

		if (initialCapacity == 0) {
			initialCapacity = 1;
		}
		this.loadFactor = loadFactor;
        table = new Entry[initialCapacity];
        // With capacity 16 and load factor 0.75, the threshold is 12.
        threshold = (int)(initialCapacity * loadFactor);
    }

    /**
     * Clears the hash table so that it has no more elements in it.
     */
    public void clear() {
        Entry tab[] = table;
        // Capacity is kept; only the buckets are emptied.
        for (int index = tab.length; --index >= 0; )
            tab[index] = null;
        count = 0;
    }

    /**
     * Creates a shallow copy of this hashtable. All the structure of the
     * hashtable itself is copied, but the keys and values are not cloned.
     * This is a relatively expensive operation.
     *
     * @return  a clone of the hashtable.
     */
    @Override
    public LinkedHashTable clone() {
        Entry[] tab = table;
        // Values are shared with the copy, not cloned. Entries are reinserted, so bucket order may
        // differ.
        LinkedHashTable t = new LinkedHashTable(tab.length, loadFactor);
        for (int index = tab.length; index-- > 0; ) {
            for (Entry e = tab[index]; e != null; e = e.next)
                t.put(e.key, e.value);
        }
        return t;
    }

    public Object get(short key) {
        Entry tab[] = table;
        int hash = key;
        // The mask clears the sign bit so that negative short keys still give a non-negative
        // index. Capacity is never zero, because the constructor raises it to 1.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
			// The stored hash is the key widened to int, so comparing it with key matches on the
			// key itself.
			if (e.hash == key) {
				return e.value;
			}
		}
        return null;
    }

    /**
     * Increases the capacity of and internally reorganizes this
     * hashtable, in order to accommodate and access its entries more
     * efficiently.  This method is called automatically when the
     * number of keys in the hashtable reaches the threshold.
     */
    public void rehash() {
        int oldCapacity = table.length;
        Entry[] oldTable = table;

        // Below one million buckets the table doubles plus one, so 11 becomes 23. From then on it
        // grows by one thousandth, so 2,000,000 becomes 2,002,000.
        int newCapacity = oldCapacity < 1000000 ? oldCapacity * 2 + 1 : oldCapacity / 1000 + oldCapacity;
        Entry[] newTable = new Entry[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        for (int oldIndex = oldCapacity; oldIndex-- > 0;) {
			for (Entry old = oldTable[oldIndex]; old != null;) {
				Entry e = old;
				// The next link must be saved first because relinking overwrites e.next. Each
				// chain is rebuilt by head insertion, so the order within a bucket may change.
				old = old.next;

				int index = (e.hash & 0x7FFFFFFF) % newCapacity;

				e.next = newTable[index];
				newTable[index] = e;
			}
		}
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable.
     * The value can be retrieved using the <code>get</code> method.
     *
     * @param      key   the value object in the table.
     * @param      value   the value.
     * @return     the previous value of the specified key in this hashtable,
     *             or null if it did not have one.
     */
    public Object put(short key, Object value) {
        Entry tab[] = table;
        int hash = key;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        Entry entry = tab[index];

        for (; entry != null; entry = entry.next) {
			if (entry.hash == key) {
				Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		// Only a new key can trigger growth; replacing an existing value never rehashes. Growth
		// happens before the insert, so count may reach threshold afterwards.
		if (count >= threshold) {
        	// Rehash the table if the threshold is reached
        	rehash();

	        // The table and index are read again because rehash replaced the array and changed its
	        // length.
	        tab = table;
	        index = (hash & 0x7FFFFFFF) % tab.length;
		}

        // Creates the new entry.
        Entry e = new Entry(hash, key, value, tab[index]);
        tab[index] = e;
        ++count;
        return null;
    }

    public static class Entry {
		public int hash;
		public short key;
		public Object value;
		public Entry next;

		public Entry(int hash, short key, Object value, Entry next) {
			this.hash = hash;
			this.key = key;
			this.value = value;
			this.next = next;
		}

	}
}
