package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of FilterSettings entries and the {@link NewsSourceGroup} groups whose overlays were added to it.
 */
public class EntryCollection {
    /**
     * The field is mutable and static, and priority copies it when the object is constructed.
     */
    public static byte DEFAULT_PRIORITY = 20;
    public int priority = DEFAULT_PRIORITY;
    public boolean active = false;
    public String label = "";
    public int size = 20;
    /**
     * Defaults to 150.
     */
    public int capacity = 150;

    /**
     * When no feed rank applies, applyValues uses index as the rank.
     */
    public int index = -1;
    public List<FilterSettings> entries = new ArrayList<>();

    public List<NewsSourceGroup> groups = new ArrayList<>();

    public EntryCollection() {

    }


    public void addEntry(FilterSettings entry) {
        entries.add(entry);
    }

    /**
     * Overlays are appended without checking for names already present.
     */
    public void addGroupEntries(NewsSourceGroup group) {
        entries.addAll(group.getOverlays());
    }

    public void addGroup(NewsSourceGroup group) {
        groups.add(group);
        addGroupEntries(group);
    }

    /**
     * Retrieves the names of the entries that are matched and not expanded.
     *
     * @return String[]
     */
    public String[] getActiveKeys() {
        // First pass counts, second fills, so keys follow entry order and keep duplicate names.
        int cnt = 0;
        FilterSettings entry;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (!entry.getExpanded() && entry.getMatched()) {
                cnt++;
            }
        }

        String[] keys = new String[cnt];

        if (cnt > 0) {
            int s = 0;
            for (int i = 0; i < entries.size(); i++) {
                entry = entries.get(i);

                if (!entry.getExpanded() && entry.getMatched()) {
                    keys[s] = entry.getName();
                    s++;
                }

            }

        }

        return keys;
    }

    /**
     * Same as {@link #getActiveKeys()} but returns HashSet.
     *
     * @return Set
     */
    public Set<String> getActiveKeySet() {
        FilterSettings entry;
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (!entry.getExpanded() && entry.getMatched()) {
                keys.add(entry.getName());
            }

        }
        return keys;
    }

    public int getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }


    public int getCapacity() {
        return capacity;
    }


    public int getSize() {
        return size;
    }

    /**
     * Searches the groups for the {@link RequestOptions} with a key that matches the name provided.
     *
     * @param name String of name to search for.
     * @return RequestOptions if found.  Otherwise null.
     */
    public RequestOptions findField(String name) {
        RequestOptions field;
        for (NewsSourceGroup cs : groups) {
            field = cs.findSeries(name);
            if (field != null) {
                return field;
            }
        }

        return null;
    }

    public List<FilterSettings> getEntries() {
        return entries;
    }

    public List<NewsSourceGroup> getGroups() {
        return groups;
    }

    public int getIndex() {
        return index;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Entries from data whose name is not yet present are appended, and root entries whose name is
     * missing from data are dropped. For example, with entries [A root, B root] and data [B, C], A
     * is removed, C is appended, and the result is true.
     */
    public boolean updateEntries(List<FilterSettings> data) {
        FilterSettings entry;
        FilterSettings match;
        Map<String, FilterSettings> lookup = new HashMap<>();
        List<FilterSettings> insert = new ArrayList<>();
        for (Iterator<FilterSettings> it = data.iterator(); it.hasNext(); ) {
            entry = it.next();
            lookup.put(entry.getName(), entry);

            // determine if this is a new entry
            boolean found = false;
            // Only existing entries are compared, so a new name repeated within data is appended
            // once per repeat.
            for (int i = 0; i < entries.size() && !found; i++) {
                match = entries.get(i);
                if (match.getName().equals(entry.getName())) {
                    found = true;

                }

            }

            if (!found) {
                insert.add(entry);

            }

        }

        List<FilterSettings> remove = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            FilterSettings stored = lookup.get(entry.getName());
            // Non-root entries are kept even when data no longer lists them.
            if (stored == null && entry.getRoot()) {
                remove.add(entry);
            }

        }

        boolean update = true;
        if (remove.isEmpty() && insert.isEmpty()) {
            // no changes
            update = false;
        } else {
            // make adjustments
            entries.removeAll(remove);
            entries.addAll(insert);
        }

        return update;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }


    public void setSize(int size) {
        this.size = size;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Updates the cached match of every entry.<br>
     * The rank comes from the entry of the same name in feed; when there is none, or its rank is -1, {@link #index} is used.
     *
     * @param lookup Map passed on to each entry
     * @param symbol String of symbol
     * @param feed   Map of {@link FilterSettings} keyed by {@link FilterSettings#getName()}, may be null
     */
    public void applyValues(Map lookup, String symbol, Map<String, FilterSettings> feed) {
        FilterSettings entry;
        FilterSettings stored;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            stored = feed == null ? null : feed.get(entry.getName());
            if (stored != null) {
                entry.updateMatchCached(symbol, lookup, stored.getRank() == -1 ? index : stored.getRank());
            } else {
                entry.updateMatchCached(symbol, lookup, index);
            }

        }

    }

    /**
     * Refreshes the match of every entry and updates its cached match with a rank of -1.<br>
     */
    public void applyDefaults(Map lookup, String symbol, String quoteSymbolCache) {
        // The match is refreshed with symbol, but the cached match is stored under
        // quoteSymbolCache.
        FilterSettings entry;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            entry.refreshMatched(symbol, lookup);
            entry.updateMatchCached(quoteSymbolCache, lookup, -1);
        }

    }

}
