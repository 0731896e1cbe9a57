/*
 * Pairs a name with a set; items stays null until setItems is called.
 */
package unnamed;

import java.util.Set;

public class NamedSet {

    public String name;
    public Set items;

    public NamedSet(String name) {
        this.name = name;
    }

    public Set getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setItems(Set items) {
        this.items = items;
    }
}
