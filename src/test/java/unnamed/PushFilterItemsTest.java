/*
 * Checks two filter row types. InstrumentFilter joins its instruments' names, and LabelItem joins
 * its keyword values, each with a comma and a space; both give an empty string when there are
 * none. LabelItem also reports its id, name and active state through getCode, getLabel and
 * isVisible.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;

import org.junit.Test;

/** The rows of the push filter lists: what each row shows under its name, and its switch. */
public class PushFilterItemsTest {

    /**
     * Only the name is set, which is all the joined row text needs in these tests.
     */
    private static PushSourceFilterInstrument instrument(String name) {
        PushSourceFilterInstrument instrument = new PushSourceFilterInstrument();
        instrument.setName(name);
        return instrument;
    }

    @Test
    public void instrumentFilterRowListsItsInstrumentsByName() {
        InstrumentFilter filter = new InstrumentFilter(7, "Majors");
        assertEquals("", filter.getInstrumentNames());

        filter.setInstruments(new PushSourceFilterInstrument[]{instrument("EUR/USD"), instrument("USD/JPY")});
        assertEquals("EUR/USD, USD/JPY", filter.getInstrumentNames());

        // An empty array resets the text to an empty string instead of keeping the earlier names.
        filter.setInstruments(new PushSourceFilterInstrument[0]);
        assertEquals("", filter.getInstrumentNames());
    }

    @Test
    public void keywordFilterRowListsItsKeywords() {
        LabelItem item = new LabelItem(3, "Metals");
        assertEquals("", item.getValue());

        item.setValues(new String[]{"gold", "silver", "copper"});
        assertEquals("gold, silver, copper", item.getValue());
    }

    @Test
    public void filterIdNameAndSwitchAreTheEntrysCodeLabelAndVisibility() {
        LabelItem item = new LabelItem(3, "Metals");
        // A new item starts inactive.
        assertFalse(item.isActive());

        item.setActive(true);
        item.setName("Precious metals");
        item.setId(11);

        assertTrue(item.isVisible());
        assertEquals("Precious metals", item.getLabel());
        assertEquals(11, item.getCode());
    }
}
