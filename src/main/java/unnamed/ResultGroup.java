/*
 * A named, ordered list of TargetHolder items. getItems returns the live list, so changes made
 * through it change the group; duplicates and nulls are kept as added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ResultGroup {

    public String name;

    public List<TargetHolder> items = new ArrayList<TargetHolder>();

    public void addItem(TargetHolder target) {
        items.add(target);
    }

    public List<TargetHolder> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
