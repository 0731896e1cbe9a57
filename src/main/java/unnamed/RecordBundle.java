/*
 * Turns a map object into a list of template entries. Key 2 holds the ids and key 3 holds parallel
 * records. Strings 3, 4 and 5 of each record become the instrument, content and display.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RecordBundle {
    public int index;
    public List<AlertTemplateInformation> items = new ArrayList<AlertTemplateInformation> ();

    public RecordBundle(int index, MapObject s) {
        this.index = index;
        final int[] ids = s.getInts(2, null);
        final MapObject[] records = s.getObjects(3, null);
        // If either array is missing, the list stays empty.
        if(ids == null || records == null)
            return;
        // Records are matched to ids by index, so the records array must have at least as many
        // entries as ids.
        for(int i = 0; i < ids.length; i++)
            items.add(parseRecord(ids[i], records[i]));
    }

    public final AlertTemplateInformation parseRecord(int id, MapObject record) {
        final String instrument = record.getString(3);
        final String content = record.getString(4);
        final String display = record.getString(5);
        return new AlertTemplateInformation(id, instrument, content, display);
    }

    public List<AlertTemplateInformation> getItems() {
        return items;
    }
}
