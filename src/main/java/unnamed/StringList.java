/*
 * Collects strings in insertion order in a raw ArrayList, which getItems returns directly.
 */
package unnamed;

import java.util.ArrayList;

public class StringList {

    public ArrayList items = new ArrayList();

    public void addItem(String item) {
        this.items.add(item);
    }

    public ArrayList getItems() {
        return this.items;
    }
}
