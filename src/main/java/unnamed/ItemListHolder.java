/*
 * Creates the list on the first addItem call and keeps entries in insertion order; getItems
 * returns null until then.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemListHolder {
    public List items;

    public void addItem(ExchangeEntry item) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(item);
    }

    public List getItems() {
        return items;
    }

}
