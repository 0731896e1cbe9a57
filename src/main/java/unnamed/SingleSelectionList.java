/*
 * Keeps ClientInfo items and flags one of them as the default template through selectExclusive.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionList {

    public List<ClientInfo> items = new ArrayList<>();


    public void add(ClientInfo item) {
        items.add(item);
    }

    /**
     * Clears the flag on every item already held, then flags the given item and appends it. An
     * item that is already in the list gets added a second time.
     */
    public void selectExclusive(ClientInfo item) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setDefaultTemplate(false);
        }
        item.setDefaultTemplate(true);
        items.add(item);
    }

    /**
     * Returns the first flagged item, or null when no item is flagged.
     */
    public ClientInfo getSelected() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isDefaultTemplate())
                return items.get(i);
        }
        return null;
    }

    public List<ClientInfo> getItems() {
        return items;
    }
}
