/*
 * Scans its entries in order under the object's lock and returns the first event list whose first
 * and last timestamps strictly enclose the given time, or null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Cache of event lists looked up by time range.
 */
public class RangeCache extends NamedObject {
    public Hashtable<Integer, CalendarManager.CacheEntry> cache = new Hashtable<Integer, CalendarManager.CacheEntry>();
    public Vector<EventList> entries = new Vector<EventList>();
    public int currentIndex = -1;

    public RangeCache(final String baseName) {
        super(baseName);
    }

    public synchronized EventList findEntry(final long timestamp) {
        for (final Iterator i = entries.iterator(); i.hasNext(); ) {
            final EventList list = (EventList) i.next();
            // Both bounds are exclusive. With first 100 and last 200, 150 matches but 100 and 200
            // do not, and the first match in vector order wins.
            if (list.lastTimestamp > timestamp && list.firstTimestamp < timestamp) {
                return list;
            }
        }

        return null;
    }
}
