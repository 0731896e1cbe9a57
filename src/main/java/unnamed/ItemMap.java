/*
 * Indexes OtherListingConfig entries by their id, creating the map lazily on the first add.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemMap {
    public Map<Integer, OtherListingConfig> items;

    public void add(OtherListingConfig otherListingConfig) {
        if (this.items == null) {
            this.items = new HashMap<Integer, OtherListingConfig>();
        }
        // A later entry with the same id replaces the earlier one.
        this.items.put(otherListingConfig.getId(), otherListingConfig);
    }

    public OtherListingConfig get(int id) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(id);
    }

    /**
     * Returns null, not an empty list, before any add. Otherwise it returns a new list that
     * callers may change without affecting the map.
     */
    public List<OtherListingConfig> getAll() {
        if (this.items == null) {
            return null;
        }
        return new ArrayList<OtherListingConfig>(this.items.values());
    }

    public boolean isEmpty() {
        if (this.items != null && !this.items.isEmpty()) {
            return false;
        }
        return true;
    }
}
