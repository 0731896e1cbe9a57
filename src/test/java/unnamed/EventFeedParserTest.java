/*
 * Feeds one JSON story through EventFeedParser, which parses it in its constructor and exposes the
 * message and the event list as fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.veldefen.calendar.Event;
import com.veldefen.calendar.Importance;

/** The calendar feed's story text becomes events: importance by letter, seconds to ms, flag code from the currency. */
@RunWith(RobolectricTestRunner.class)
public class EventFeedParserTest {

    @Test
    public void feedBecomesEventsInTimeOrder() {
        final String body = "{\"f2\":\"ok\",\"f11\":["
                + "{\"f1\":\"Payrolls\",\"f3\":\"High\",\"f5\":\"USD\",\"f6\":1.5,\"f7\":2.25,\"f12\":200},"
                + "{\"f1\":\"CPI\",\"f3\":\"M\",\"f5\":\"EUR\",\"f12\":300,\"f13\":100}]}";
        EventFeedParser parser = new EventFeedParser(new QuoteColumnSource() {
            public int getStoryId() { return 1; }
            public String getStoryText() { return body; }
        });

        assertEquals("ok", parser.message);
        List events = parser.events;
        assertEquals(2, events.size());
        // Events come out in the feed's order before any sorting.
        Event payrolls = (Event) events.get(0);
        assertEquals(Importance.HIGH, payrolls.importance);
        // Times arrive in seconds, so 200 becomes 200000 ms.
        assertEquals(200000L, payrolls.getTimestamp());
        assertEquals(2.25, payrolls.getAsk(), 0.0);
        assertEquals(1.5, payrolls.getLast(), 0.0);
        // USD yields us and EUR yields eu.
        assertEquals("us", payrolls.isoCode);
        assertEquals(-1L, payrolls.getVolume());

        // After sorting with comparatorByTime, CPI comes first even though the feed lists it
        // second.
        Collections.sort(events, Event.comparatorByTime());
        Event first = (Event) events.get(0);
        assertEquals("CPI", first.headline);
        // The single letter M decodes just as the full word High did.
        assertEquals(Importance.MEDIUM, first.importance);
        assertEquals("eu", first.isoCode);
    }
}
