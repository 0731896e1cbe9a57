/*
 * Parses a feed's story text as one JSON object into two results: a message string read from key
 * f2, empty when absent, and a list of Event objects, one per element of the array under key f11.
 */
package unnamed;

import com.veldefen.calendar.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFeedParser {

    public static String messageKey = "f2";

    public static String eventsKey = "f11";

    public String message = "";

    public List events = null;

    public EventFeedParser(QuoteColumnSource feed) {
        // A JSONException is printed, not thrown, so events can be an empty or partly filled list
        // after construction.
        try {
            parse(feed);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public void parse(final QuoteColumnSource feed) throws JSONException {
        events = new ArrayList();

        final JSONObject o = new JSONObject(feed.getStoryText());

        message = o.optString(messageKey, "");

        final JSONArray json = o.getJSONArray(eventsKey);

        final int len = json.length();

        for (int i = 0; i < len; ++i) {
            events.add(new Event(json.getJSONObject(i)));
        }
    }

}
