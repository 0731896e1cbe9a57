/*
 * Holds a list of SearchDirectory items with a limit, default 5, and a level, default 0; copy
 * carries over limit and level and fills a new list with each item's own copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemCollection {
    public final List<SearchDirectory> items;

    public int limit;
    public int level;

    public ItemCollection() {
        items = new ArrayList<>();
        limit = 5;
        level = 0;
    }

    public void add(SearchDirectory item) {
        items.add(item);
    }

    public boolean contains(SearchDirectory item) {
        // Membership is decided by the items' equals.
        return items.contains(item);
    }

    public ItemCollection copy() {
        ItemCollection copy = new ItemCollection();
        copy.limit = this.limit;
        copy.level = this.level;

        for (SearchDirectory item : items) {
            copy.items.add(item.copy());
        }

        return copy;
    }

    /**
     * Returns the live list, so changes made through it affect this collection.
     */
    public List<SearchDirectory> getItems() {
        return items;
    }

    public int getLimit() {
        return limit;
    }

    public int getLevel() {
        return level;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
