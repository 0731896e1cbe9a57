/*
 * Checks Alert2 entries made from MapObjects. The news and alert helpers fill a MapObject's fields
 * under Fields ordinals. The tests cover how each type's fields map to getters, equality as used
 * by List.contains to drop duplicates, the age filter in filterRecent against KEEP_MILLIS, and
 * lookup of an entry by the text of its id.
 */
package com.veldefen.datastorage.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.MapObject;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/** The alert center's entries, built from the push server's news and alert objects. */
public class Alert2Test {

    /**
     * A news object gets an id, a headline, a story id, a source provider and a timestamp. An
     * alert instead gets an email subject, an email content and a trigger date.
     */
    private static MapObject news(int id, long time) {
        MapObject m = new MapObject(MapObjectTypes.NEWS);
        m.putInt(Fields.NEWS_ID.ordinal(), id);
        m.putString(Fields.HEADLINE.ordinal(), "Oil rises");
        m.putString(Fields.STORY_ID.ordinal(), "123@src");
        m.putString(Fields.SOURCE_PROVIDER.ordinal(), "7|forex");
        m.putLong(Fields.TIMESTAMP.ordinal(), time);
        return m;
    }

    private static MapObject alert(int id, long time) {
        MapObject m = new MapObject(MapObjectTypes.ALERT);
        m.putInt(Fields.ALERT_ID.ordinal(), id);
        m.putString(Fields.EMAIL_SUBJECT.ordinal(), "EURUSD above 1.10");
        m.putString(Fields.EMAIL_CONTENT.ordinal(), "1.1012");
        m.putLong(Fields.TRIGGER_DATE.ordinal(), time);
        return m;
    }

    @Test
    public void newsAndAlertsKeepTheirOwnFields() {
        long now = System.currentTimeMillis();
        Alert2 n = new Alert2(news(5, now));
        Alert2 a = new Alert2(alert(8, now));

        // The test fixes getObjectId at 16 for a news object and 9 for an alert. getTitle comes
        // from the headline for news and from the email subject for alerts.
        assertEquals(16, n.getObjectId());
        assertEquals(5, n.getId());
        assertEquals("Oil rises", n.getTitle());
        assertEquals("123@src", n.getStoryId());
        assertEquals("7|forex", n.getSourceProvider());
        assertEquals(now, n.getTimestamp());
        assertEquals(9, a.getObjectId());
        assertEquals(8, a.getId());
        assertEquals("EURUSD above 1.10", a.getTitle());
        assertEquals("1.1012", a.getEmailContent());
        assertEquals(now, a.getTimestamp());
    }

    @Test
    public void theSameNotificationIsAddedOnce() {
        List<Alert2> pending = new ArrayList<Alert2>();
        // The two news objects are equal, and the alert has the same id 5. The expected size of 2
        // needs equals to match the two news but not a news and an alert of the same id.
        for (MapObject m : Arrays.asList(news(5, 1L), news(5, 1L), alert(5, 1L))) {
            Alert2 a = new Alert2(m);
            if (!pending.contains(a)) {
                pending.add(a);
            }
        }
        assertEquals(2, pending.size());
    }

    @Test
    public void onlyTheLastThirtyDaysAreKept() {
        long now = System.currentTimeMillis();
        Alert2 fresh = new Alert2(news(1, now - 1000L));
        // The fresh entry is one second old. The old one is a minute past KEEP_MILLIS, so only the
        // fresh one passes.
        Alert2 old = new Alert2(news(2, now - Alert2.KEEP_MILLIS - 60000L));

        List<Alert2> recent = Alert2.filterRecent(new ArrayList<Alert2>(Arrays.asList(fresh, old)));

        assertEquals(1, recent.size());
        assertSame(fresh, recent.get(0));
        // A null list gives an empty result, not null.
        assertTrue(Alert2.filterRecent(null).isEmpty());
    }

    @Test
    public void findsAnEntryByItsIdText() {
        Alert2 a = new Alert2(alert(42, 1L));
        List<Alert2> list = Arrays.asList(new Alert2(alert(41, 1L)), a);

        // The id is matched as decimal text, so "42" finds the alert with id 42. An unknown id and
        // a null id both give null.
        assertSame(a, Alert2.findById("42", list));
        assertNull(Alert2.findById("43", list));
        assertNull(Alert2.findById(null, list));
    }
}
