/*
 * Groups timeline items under one timestamp: the constructor fixes the time, add appends items in
 * call order, and getItems returns the list itself, not a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TimedItemList {
    public long timestamp;
    public List<TimelineItem> items;

    public TimedItemList(long time) {
        this.timestamp = time;
        this.items = new ArrayList();
    }

    public void add(TimelineItem item) {
        this.items.add(item);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public List<TimelineItem> getItems() {
        return this.items;
    }
}
