/*
 * Holds one filter entry's flags, texts and rank, and decides whether the entry matches a search.
 * matchesQuery is the basic test: it is true when the entry is selected and its keyword equals the
 * query ignoring case, or when its hint passes StringUtils3.containsIgnoreCase. refreshMatched and
 * updateMatchCached set the matched flag from a caller-supplied map keyed by name, whose values
 * must be Boolean; updateMatchCached falls back to matchesQuery when the map has no entry. copy
 * makes an independent instance with a chosen root flag.
 */
package unnamed;

import java.util.Map;

public class FilterSettings {
    public boolean hidden = false;
    public boolean locked = false;
    public boolean pinned;
    public boolean checked;
    public boolean expanded;
    public boolean visible;
    public boolean matched;
    public boolean active = true;
    public boolean enabled;
    /**
     * Fixed at construction; copy takes a new value for it.
     */
    public final boolean root;
    public boolean selected = false;
    public boolean dirty;
    public int version;
    /**
     * Starts at -1; updateMatchCached compares it against minRank.
     */
    public int rank;
    public String link;
    public String description;
    public String name;
    public String title;
    public String subtitle;
    public String iconUrl;
    public String summary;
    public String tag;
    public String keyword;
    public String hint;
    /** Name shown for the provider, from the config's "name" attribute; null when not given. */
    public String displayName;
    /** A provider from outside the news service; the config does not say so yet, so false. */
    public boolean external;
    /**
     * pinned, checked and matched start false, rank starts at -1 and dirty starts true, so every
     * new instance, copies included, begins dirty.
     */
    public FilterSettings(boolean root) {
        this.root = root;
        this.pinned = false;
        this.checked = false;
        this.matched = false;
        this.rank = -1;
        this.dirty = true;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setHint(String hint) {
        this.hint = hint;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public String getHint() {
        return this.hint;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public String getKeyword() {
        return this.keyword;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return this.title;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getLink() {
        return this.link;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return this.description;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public int getVersion() {
        return this.version;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getSubtitle() {
        return this.subtitle;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public String getIconUrl() {
        return this.iconUrl;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getSummary() {
        return this.summary;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public int getRank() {
        return this.rank;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getTag() {
        return this.tag;
    }
    public void setMatched(boolean matched) {
        this.matched = matched;
    }
    /**
     * Only entries that pass matchesQuery are touched: their matched flag takes the map's value
     * for name, or false when the map has none. Entries that fail keep their previous matched
     * value.
     */
    public void refreshMatched(String query, Map filterMatches) {
        if (matchesQuery(query)) {
            Boolean b = (Boolean) filterMatches.get(name);
            if (b == null) {
                matched = false;
            } else {
                matched = b;
            }
        } else {
            return;
        }
    }
    public final boolean matchesQuery(String query) {
        boolean keywordMatch = false;
        boolean matches = false;
        // The keyword test counts only while the entry is selected. Because of the && the query is
        // not dereferenced otherwise, so it must be non-null whenever selected is true.
        keywordMatch = selected && query.equalsIgnoreCase(keyword);
        matches = hint != null && StringUtils3.containsIgnoreCase(hint, query);
        return keywordMatch || matches;
    }
    /**
     * Uses the map entry for name when one exists; otherwise it falls back to text matching, which
     * can only turn matched on.
     */
    public void updateMatchCached(String keyword, Map filterMatches, int minRank) {
        Boolean b = (Boolean) filterMatches.get(name);
        if (b == null) {
            // Fallback path: an already matched entry stays matched, and a blank keyword changes
            // nothing. An entry whose tag contains the keyword is skipped. Otherwise
            // matchesQuery(keyword) may set matched to true.
            if (!matched && !StringUtils3.isBlank(keyword)) {
                if (tag == null || !StringUtils3.containsIgnoreCase(tag, keyword)) {
                    if (matchesQuery(keyword)) {
                        matched = true;
                    }
                }
            }
            return;
        }
        // A minRank of -1 disables the rank limit. Otherwise an entry ranked above minRank removes
        // its own name from the caller's map and leaves matched unchanged. For minRank 3, rank 5
        // is removed, while rank 3 takes the stored value.
        if (minRank != -1 && rank > minRank) {
            filterMatches.remove(name);
            return;
        }
        matched = b;
        return;
    }
    public boolean getEnabled() {
        return enabled;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDisplayName() {
        return displayName;
    }
    public boolean isExternal() {
        return external;
    }
    public boolean getRoot() {
        return root;
    }
    public boolean getSelected() {
        return selected;
    }
    public boolean getLocked() {
        return locked;
    }
    public boolean getHidden() {
        return hidden;
    }
    public boolean getExpanded() {
        return expanded;
    }
    public boolean getChecked() {
        return checked;
    }
    public boolean getVisible() {
        return visible;
    }
    public boolean getPinned() {
        return pinned;
    }
    public boolean getActive() {
        return active;
    }
    public boolean getMatched() {
        return matched;
    }
    public boolean getDirty() {
        return dirty;
    }
    /**
     * Copies every field except root, which comes from the argument, and dirty, which stays true
     * from the constructor. Strings are copied into new String instances with equal content, and
     * null strings stay null.
     */
    public FilterSettings copy(boolean root) {
        FilterSettings c = new FilterSettings(root);
        c.version = version;
        c.hidden = hidden;
        c.pinned = pinned;
        c.checked = checked;
        c.expanded = expanded;
        c.visible = visible;
        c.matched = matched;
        c.enabled = enabled;
        c.active = active;
        c.selected = selected;
        c.locked = locked;
        c.rank = rank;
        if (name != null) {
            c.name = new String(name);
        }
        if (title != null) {
            c.title = new String(title);
        }
        if (subtitle != null) {
            c.subtitle = new String(subtitle);
        }
        if (iconUrl != null) {
            c.iconUrl = new String(iconUrl);
        }
        if (keyword != null) {
            c.keyword = new String(keyword);
        }
        if (description != null) {
            c.description = new String(description);
        }
        if (hint != null) {
            c.hint = new String(hint);
        }
        if (tag != null) {
            c.tag = new String(tag);
        }
        if (link != null) {
            c.link = new String(link);
        }
        if (summary != null) {
            c.summary = new String(summary);
        }
        if (displayName != null) {
            c.displayName = new String(displayName);
        }
        c.external = external;
        return c;
    }
    
    @Override
    public String toString() {
        // May return null when no name has been set.
        return name;
    }
}
