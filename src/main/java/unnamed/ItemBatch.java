/*
 * Collects list items together with a float limit that stays at -1 until setLimit is called.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemBatch {
    public List<ListItem> items;
    public float limit;

    public ItemBatch() {
        // -1 means no limit has been set
        this.limit = -1.0f;
        this.items = new ArrayList<ListItem>();
    }

    public void addItem(ListItem item) {
        this.items.add(item);
    }

    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public List<ListItem> getItems() {
        return this.items;
    }

    public float getLimit() {
        return this.limit;
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }
}
