/*
 * Mutable holder for a code, label, description and priority, together with a list of StringPair5
 * items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup2 {

    /**
     * getItems returns this list itself, so changes made by callers show up in the group; addItem
     * appends without checking for duplicates.
     */
    public List items = new ArrayList();
    public String code;
    public String label;
    public String description;
    public int priority;

    public void addItem(StringPair5 item) {
        items.add(item);
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public List getItems() {
        return items;
    }

    public int getPriority() {
        return priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
