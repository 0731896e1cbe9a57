/*
 * Shows calendar events in a list, opens a story screen for an event that has a story id or
 * parent, and scrolls to the first event of a chosen day. Events come from an EventList, whose
 * events list is copied into the adapter by setListener or updateModel.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.veldefen.calendar.Event;
import com.veldefen.ui.calendar.event.CalendarStoryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CalendarListView extends AbstractCalendarListView {

    public CalendarListView(Context context) {
        super(context);
        // The click handler is attached once, at construction, so later calls that replace the
        // adapter's events keep it.
        this.setupListeners();
    }

    @Override
    public void setEvents(List events) {
        this.eventAdapter.setEvents(events);
    }

    /**
     * Unlike updateModel, this also jumps the list back to the first row. A null events field
     * leaves the adapter's current data in place.
     */
    @Override
    public void setListener(EventList listener) {
        this.listener = listener;
        if (listener.events != null) {
            this.setEvents(new ArrayList(listener.events));
        }

        this.listView.setSelection(0);
    }

    public final void setupListeners() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                Event event = (Event)adapter.getItemAtPosition(position);
                // An event opens the story screen, with the event passed as an extra, when either
                // its story id or its parent is non-empty. Otherwise a long toast says that no
                // story is available.
                if (event.storyId.length() > 0 || event.parent.length() > 0) {
                    Intent story = new Intent(CalendarListView.this.context, CalendarStoryActivity.class);
                    story.putExtra("com.veldefen.calendar_event", event);
                    CalendarListView.this.context.startActivity(story);
                } else {
                    Toast toast = Toast.makeText(CalendarListView.this.context, StringRes.no_story_available, Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });
    }

    /**
     * position ends at the index of the first matching event. With events on day one, two and
     * three and a target of day two at 14:35, dayStart is day two at 00:00 and the list scrolls to
     * index 1. If no event matches, it ends at the last index. An empty list leaves it at -1.
     */
    public void scrollToDate(long scrollToTime, List events) {
        Calendar dailyCalendar = Calendar.getInstance();
        dailyCalendar.setTimeInMillis(scrollToTime);
        // Together these truncate to local midnight, so 14:35 becomes 00:00 the same day.
        dailyCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dailyCalendar.clear(Calendar.MINUTE);
        dailyCalendar.clear(Calendar.SECOND);
        dailyCalendar.clear(Calendar.MILLISECOND);
        long dayStart = dailyCalendar.getTimeInMillis();
        int position = -1;
        Iterator eventIterator = events.iterator();

        // Stops at the first event on or after the start of that day
        while (eventIterator.hasNext()) {
            Event event = (Event) eventIterator.next();
            ++position;
            if (event.getTimestamp() >= dayStart) {
                break;
            }
        }

        this.listView.smoothScrollToPositionFromTop(position, 0);
    }

    /**
     * Does the same copy as setListener but keeps the current scroll position.
     */
    public void updateModel(EventList listener) {
        this.listener = listener;
        if (listener.events != null) {
            this.setEvents(new ArrayList(listener.events));
        }

    }


}
