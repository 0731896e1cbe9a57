/*
 * Shows a paged list of calendar events for one symbol, fetched 20 at a time through
 * CalendarManager and delivered to resultCallback. The constructor wires the item click handler
 * and requests the first page. loadPage asks for the most recent events when the adapter is empty,
 * and otherwise for events older than the last one shown. updateEvents merges a delivered page
 * into the adapter and adds or removes the trailing load-more row depending on whether a full page
 * arrived. The list stays disabled from showLoadMore until hideLoadMore.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.veldefen.calendar.Event;
import com.veldefen.ui.calendar.event.CalendarStoryActivity;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventListView extends AbstractCalendarListView {
    public String symbol;
    public CalendarManager.ResultCallback resultCallback;

    public CalendarEventListView(Context context, String symbol, CalendarManager.ResultCallback resultCallback) {
        super(context);
        this.symbol = symbol;
        this.resultCallback = resultCallback;
        // setUpListeners also starts the first request, so eventAdapter and listView must already
        // exist once the superclass constructor returns.
        setUpListeners();
    }

    public static void loadMore(CalendarEventListView this$0) {
        this$0.loadPage();
    }

    @Override
    public void hideLoadMore() {
        this.listView.setEnabled(true);
        super.hideLoadMore();
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        super.setEmptyVisible(isVisible);
    }

    @Override
    public void showLoadMore() {
        // Disabling the list while a page loads stops taps, including on the load-more row, from
        // starting a second request.
        this.listView.setEnabled(false);
        super.showLoadMore();
    }

    public void updateEvents(List<Event> nEvents) {
        List<Event> events = new ArrayList<>(nEvents);
        // An empty adapter takes the whole page at once; otherwise the load-more row is removed
        // first so that the row added back below ends up at the end.
        if (this.eventAdapter.getCount() == 0) {
            this.eventAdapter.setEvents(events);
        } else {
            this.eventAdapter.removeLoadMoreItem();
            for (Event event : events) {
                this.eventAdapter.updateEvent(event, false);
            }
        }
        // A short page is taken as the last one: 12 events drop the load-more row and disable it,
        // while exactly 20 put the row back for another fetch.
        if (nEvents.size() < 20) {
            this.eventAdapter.removeLoadMoreItem();
            this.eventAdapter.loadMoreEnabled = false;
        } else {
            CalendarEventAdapter calendarEventAdapter = this.eventAdapter;
            calendarEventAdapter.loadMoreEnabled = true;
            calendarEventAdapter.addLoadMoreItem();
        }
        this.eventAdapter.notifyDataSetChanged();
    }

    public final void setUpListeners() {
        this.eventAdapter.loadMoreEnabled = true;
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = (Event) parent.getItemAtPosition(position);
                // The load-more row triggers the next page instead of opening the event story.
                if (event.isLoadMore) {
                    CalendarEventListView.loadMore(CalendarEventListView.this);
                    return;
                }
                Intent intent = new Intent(CalendarEventListView.this.context, CalendarStoryActivity.class);
                intent.putExtra("com.veldefen.calendar_event", event);
                CalendarEventListView.this.context.startActivity(intent);
            }
        });
        loadPage();
    }

    public final void loadPage() {
        showLoadMore();
        if (this.eventAdapter.getCount() == 0) {
            CalendarManager.getInstance().requestRecentEvents(this.symbol, 20, this.resultCallback);
            return;
        }
        Event lastEvent = this.eventAdapter.getLastEvent();
        // With no last event there is nothing to page back from, so loading ends without a
        // request.
        if (lastEvent == null) {
            hideLoadMore();
        } else {
            // The upper bound is one below the last event's timestamp, so that event is not
            // fetched again; a last event at 1000 asks for events up to 999.
            CalendarManager.getInstance().requestEventsInRange(this.symbol, -1L, lastEvent.getTimestamp() - 1L, 20, this.resultCallback);
        }
    }
}
