package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.calendar.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * History page of a calendar event: the earlier releases of the event, newest first, one row
 * each with the release date and the actual, forecast and previous values.
 */
public class EventHistoryView extends ChartWidget {

    public final List<Event> events = new ArrayList<>();

    public final ListView listView;

    public final HistoryAdapter adapter = new HistoryAdapter();

    public EventHistoryView(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        chartView = listView;
    }

    /**
     * Shows the releases of the feed. The load-more placeholder is not a release and is left out.
     */
    public void bindFeed(EventFeedParser feed) {
        events.clear();
        if (feed.events != null) {
            for (Object o : feed.events) {
                Event e = (Event) o;
                if (!e.isLoadMore) {
                    events.add(e);
                }
            }
        }
        // comparatorByTime sorts oldest first; the page lists the latest release on top.
        Collections.sort(events, Collections.reverseOrder(Event.comparatorByTime()));
        adapter.notifyDataSetChanged();
    }

    /** "-" for an unset (NaN) value. */
    public static String formatValue(double value) {
        return Double.isNaN(value) ? "-" : String.valueOf(value);
    }

    /** The release time when known, else the scheduled time; "-" when neither is set. */
    public static String formatDate(Event event) {
        long time = event.getVolume() != -1 ? event.getVolume() : event.getTimestamp();
        return time == -1 ? "-" : new SimpleDateFormat("dd MMM yyyy").format(new Date(time));
    }

    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                for (int i = 0; i < 4; i++) {
                    TextView cell = new TextView(context);
                    row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 2f : 1f));
                }
            }
            Event event = events.get(position);
            ((TextView) row.getChildAt(0)).setText(formatDate(event));
            ((TextView) row.getChildAt(1)).setText(context.getString(StringRes.actualLabel) + " " + formatValue(event.getAsk()));
            ((TextView) row.getChildAt(2)).setText(context.getString(StringRes.forecastLabel) + " " + formatValue(event.getBid()));
            ((TextView) row.getChildAt(3)).setText(context.getString(StringRes.previousLabel) + " " + formatValue(event.getLast()));
            return row;
        }
    }
}
