package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The default sources of a news series: one item per language, each holding its source entries.
 * Items keep their insertion order and getItems returns the live list.
 */
public class SourceSet {

    public List items = new ArrayList();

    public void addItem(ConfigBuilder item) {
        items.add(item);
    }

    public List getItems() {
        return items;
    }
}
