/*
 * Holds calendar events in a list kept free of equal duplicates, along with timestamp and
 * selection fields. addEvents sends each item through addEvent.
 */
package unnamed;

import android.util.Log;

import com.veldefen.calendar.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventList {
    public List events = null;
    public long firstTimestamp = -1;
    public long lastTimestamp = -1;
    public long syncTimestamp = -1;
    public long updateTimestamp = -1;
    public volatile boolean loaded = false;
    public int selectedIndex = -1;

    public EventList() {
        events = new ArrayList();
    }

    public void addEvent(Event e) {
        // Null events and events with timestamp 0 are logged and left out.
        if (e != null && e.getTimestamp() != 0) {
            if (!events.contains(e)) {
                events.add(e);
            } else {
                int index = events.indexOf(e);
                events.set(index, e);
            }
        } else {
            Log.e("CalendarEvents", "Excluded event with timestamp 0: " + e);
        }

    }

    /**
     * Each item is cast to Event, so any other type throws ClassCastException.
     */
    public void addEvents(List eventItems) {
        Iterator iter = eventItems.iterator();

        while (iter.hasNext()) {
            Event item = (Event) iter.next();
            this.addEvent(item);
        }

    }

}
