/*
 * Holds a titled group of named collections with a subtitle, a tag and integer order and priority;
 * the item collection starts as an empty ArrayList and grows in call order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public class ItemGroup {
    public String subtitle;
    public Collection items;
    public String title;
    public String tag;
    /**
     * Order and priority are plain ints that default to 0.
     */
    public int order;
    public int priority;

    public ItemGroup() {
        this.items = new ArrayList();
    }

    public void addItem(NamedCollection namedCollection) {
        this.items.add(namedCollection);
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Returns the live collection, so changes made through it affect this group.
     */
    public Collection getItems() {
        return this.items;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTag() {
        return this.tag;
    }

    public int getOrder() {
        return this.order;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
