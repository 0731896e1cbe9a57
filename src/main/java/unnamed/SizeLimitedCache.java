package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache that evicts entries until the cumulative size of its values
 * is no larger than the maximum size.
 */
public class SizeLimitedCache
{
	private final long initialMaxSize;
	private final Map cache;
	private long maxSize;
	private long currentSize;

	/**
	 * Constructor for the cache with a specific maxSize
	 */
	protected SizeLimitedCache(long maxSize)
	{
		// Access order (third argument true) moves an entry to the end on get and put. The
		// iterator's first entry is then the least recently used one, which trimToSize evicts.
		this.cache = new LinkedHashMap(100, 0.75f, true);

		this.initialMaxSize = maxSize;
		this.maxSize = maxSize;
	}
	
	/**
	 * Evicts every entry and calls onEntryRemoved for each.
	 */
	public void evictAll()
	{
		trimToSize(0);
	}

	/**
	 * Trims the cache until it is down to the maxSize (as defined in the constructor)
	 */
	private void trimToMaxSize()
	{
		trimToSize(this.maxSize);
	}

	/**
	 * Returns the current maxSize of the cache
	 */
	public synchronized long getMaxSize()
	{
		return this.maxSize;
	}
	
	/**
	 * A method for calculating the size of an entry based on the value it is storing. By default this
	 * is a fixed value of 1, however it is expected that derived classes will replace this with some
	 * intelligent sizing based on the value (by implementing some custom logic in here).
	 */
	protected int sizeOf(Object value)
	{
		return 1;
	}
	
	/**
	 * Called when an entry is removed or a value is too large to be stored
	 */
	protected void onEntryRemoved(Object key, Object value)
	{
	}
	
	/**
	 * returns the existing value on the input object from the cache if one exists otherwise return null
	 * 
	 */
	public synchronized Object get(Object input)
	{
		Entry resultEntry = (Entry)cache.get(input);
		return resultEntry != null ? resultEntry.value : null;
	}
	
	/**
	 * puts a key-value pair in the cache returning the old value if already existing
	 * 
	 */
	public synchronized Object put(Object key, Object value)
	{
		final int valueSize = sizeOf(value);
		// A value whose size is at least maxSize is never stored and goes straight to
		// onEntryRemoved. With maxSize 100, a size of 100 is rejected and 99 is accepted. Any
		// existing entry for the key stays.
		if(valueSize >= maxSize)
		{
			onEntryRemoved(key, value);
			return null;
		}
		
		if (value != null)
		{
			currentSize += valueSize;
		}
		
		Entry resultEntry = null;
		Entry entry = value == null ? null : new Entry(value, valueSize);
		resultEntry = (Entry)cache.put(key, entry);
		
		if (resultEntry != null)
		{
			currentSize -= resultEntry.size;
			// Putting an equal value again replaces the entry without an onEntryRemoved callback.
			if(!resultEntry.value.equals(value))
			{
				onEntryRemoved(key, resultEntry.value);
			}
		}

		trimToMaxSize();
		
		return resultEntry != null ? resultEntry.value : null;
	}
	
	/**
	 * Removes an entry from the cache - use this if it is known that the entry is dead
	 */
	public synchronized Object remove(Object key)
	{
		// Explicit removal adjusts the size but does not call onEntryRemoved.
		Entry resultEntry = (Entry)cache.remove(key);
		
		if (resultEntry == null)
		{
			return null;
		}
		
		currentSize -= resultEntry.size;

		return resultEntry.value;
	}
	
	/**
	 * Trims the cache until the cache is back at the specific size (passed in). This is the meat and
	 * bones of this implementation because it handles actually trimming the cache sizes when needed
	 */
	public synchronized void trimToSize(long maxSize)
	{
		while (currentSize > maxSize) 
		{
			// A fresh iterator on each pass always starts at the least recently used entry.
			final Iterator iterator = cache.entrySet().iterator();
			final Map.Entry toEvict = (Map.Entry)(iterator.next());
			
			Entry mapEntry = (Entry)toEvict.getValue();
			if (mapEntry != null)
			{
				currentSize -= mapEntry.size;
			}
			
			final Object key = toEvict.getKey();
			final Object value = mapEntry != null ? mapEntry.value : null;
			iterator.remove();
			
			onEntryRemoved(key, value);
		}
	}
	
	private static final class Entry
	{
		private final Object value;
		private final int size;
		
		Entry(final Object value, final int size)
		{
			this.value = value;
			this.size = size;
		}
	}
}
