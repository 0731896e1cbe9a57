/*
 * Checks that a calendar events filter survives a round trip through a Base64 string, keeping its
 * importance flags and each currency entry's checked state and text.
 */
package com.veldefen.ui.calendar.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.veldefen.ui.calendar.CalendarCheckableItem;

import unnamed.StringUtils3;

/** A signed-in user's calendar filter is kept in preferences as Base64 of the serialized filter. */
@RunWith(RobolectricTestRunner.class)
public class EventsFilterStoreTest {

    @Test
    public void storedFilterComesBackWithImportancesAndCurrencies() {
        EventsFilter filter = new EventsFilter();
        filter.high = true;
        filter.low = true;
        filter.ccy.put("USD", new CalendarCheckableItem("USD", true));
        // One currency checked and one not, so the round trip must keep each entry's flag, not
        // just its key.
        filter.ccy.put("JPY", new CalendarCheckableItem("JPY", false));

        String stored = StringUtils3.serializeToBase64(filter);
        EventsFilter back = (EventsFilter) StringUtils3.deserializeFromBase64(stored);

        assertTrue(back.high);
        // Medium is never set, so this checks that an unset flag comes back false.
        assertFalse(back.medium);
        assertTrue(back.low);
        assertEquals(2, back.ccy.size());
        assertTrue(back.ccy.get("USD").isChecked);
        assertFalse(back.ccy.get("JPY").isChecked);
        // The entry's text is checked as well as its map key.
        assertEquals("JPY", back.ccy.get("JPY").text);
    }
}
