/*
 * Feeds RecordBundle a map object in the shape in which the alert server sends template lists, and
 * checks the AlertTemplateInformation items it pairs up from ids and records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The alert template lists the alert server sends: ids under key 2 paired with records under key 3. */
public class AlertTemplateListTest {

    /**
     * One template record: name under key 3, description under 4 and path under 5.
     */
    private static MapObject record(String name, String description, String path) {
        MapObject m = new MapObject(0);
        m.putString(3, name);
        m.putString(4, description);
        m.putString(5, path);
        return m;
    }

    @Test
    public void templatesPairIdsWithRecords() {
        MapObject data = new MapObject(0);
        data.putInts(2, new int[] {11, 12});
        data.putObjects(3, new MapObject[] {record("Gold breakout", "above 2000", "Metals"), record("EUR dip", "below 1.05", "")});

        // Ids and records are matched by position, so 11 goes with the first record and 12 with
        // the second.
        List<AlertTemplateInformation> items = new RecordBundle(7, data).getItems();

        assertEquals(2, items.size());
        assertEquals(11, items.get(0).getTemplateId());
        assertEquals("Gold breakout", items.get(0).getTemplateName());
        assertEquals("above 2000", items.get(0).getTemplateDescription());
        assertEquals("Metals", items.get(0).getTemplatePath());
        assertEquals(12, items.get(1).getTemplateId());
        assertEquals("EUR dip", items.get(1).getTemplateName());
    }

    @Test
    public void responseWithoutRecordsGivesNoTemplates() {
        MapObject data = new MapObject(0);
        data.putInts(2, new int[] {11});
        // An id with no record array under key 3 gives no item at all, rather than an item with
        // empty fields.
        assertTrue(new RecordBundle(7, data).getItems().isEmpty());
    }
}
