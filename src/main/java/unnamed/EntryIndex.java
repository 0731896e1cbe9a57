/*
 * Groups ConditionNode entries under integer keys and, for each key, picks the entry with the
 * smallest id. It also holds a set of ids and plain flags (selected id, active, enabled, priority)
 * that are read and written through accessors.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class EntryIndex {
	public final Set ids = new HashSet();
	public Integer selectedId;
	public boolean active = true;
	public int priority;
	public boolean enabled;
    /**
     * Keys keep insertion order; each maps to a list of ConditionNode values in the order they
     * were added.
     */
    public final LinkedHashMap entriesByKey = new LinkedHashMap();

    public void addAllIds(Set ids) {
        this.ids.addAll(ids);
    }

    public void addEntry(int key, ConditionNode value) {
        List list = (List) entriesByKey.get(key);
        if (list == null) {
            list = new ArrayList();
            entriesByKey.put(key, list);
        }
        list.add(value);
    }

    public boolean containsId(int id) {
        return ids.contains(id);
    }

    /**
     * Returns null when the key has no entries. Only a strictly smaller id replaces the current
     * best, so ties keep the earlier entry: ids 5, 2, 2 select the first entry with id 2.
     */
    public ConditionNode findBestEntry(int key) {
        List list = (List) entriesByKey.get(key);
        ConditionNode bestEntry = null;
        if (list != null && list.size() > 0) {
            // Start with the first entry as best
            bestEntry = (ConditionNode) list.get(0);
            // Search for entries with a lower rank
            for (int i = 1; i < list.size(); i++) {
                ConditionNode prop = (ConditionNode) list.get(i);
                if (prop.getId() < bestEntry.getId()) {
                    bestEntry = prop;
                }
            }
        }

        return bestEntry;
    }

	public Integer getSelectedId() {
		return selectedId;
	}

	public Set getIds() {
		return ids;
	}

	public LinkedHashMap getEntriesByKey() {
		return entriesByKey;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setSelectedId(Integer selectedId) {
		this.selectedId = selectedId;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isActive() {
		return active;
	}

}
