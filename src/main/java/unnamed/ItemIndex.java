/*
 * Maps each item to its array position through a hash map built at construction, so lookups avoid
 * scanning the array; indexOf reports one-based positions and -1 for unknown items, and join
 * concatenates each item's field separated by single spaces.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ItemIndex {
    public Keyed[] items;
    public Map indexMap;

    public ItemIndex(Keyed[] items) {
        this.items = items;
        buildIndex();
    }

    public final void buildIndex() {
        // Building replaces the whole map; equal items keep the last index, since later puts
        // overwrite earlier ones.
        indexMap = new HashMap(items.length);
        for (int idx = 0; idx < items.length; ++idx) {
            indexMap.put(items[idx], Integer.valueOf(idx));
        }
    }

    public Integer indexOf(Keyed item) {
        Integer index = (Integer) indexMap.get(item);
        return index == null ? -1 : index.intValue() + 1;
    }

    public String join() {
        StringBuilder sb = new StringBuilder();
        Keyed[] values = items;
        int length = values.length;

        for (int i = 0; i < length; ++i) {
            Keyed item = values[i];
            sb.append(item.getField());
            sb.append(" ");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}
