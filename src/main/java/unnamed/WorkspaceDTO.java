/*
 * Holds one quote list (workspace) with its settings and contents: two indexed quote sets (main
 * and secondary) keyed by SessionIndex.keyExtractor, two plain instrument lists split by the
 * instrument's custom flag, and display, ordering and timing attributes. Quote sets are filled
 * either from another WorkspaceList or from short ids resolved through a DateFormatter or
 * SeriesProvider; id 25 is skipped and ids that resolve to nothing are dropped. formatQuoteCodes
 * and formatSecondaryCodes write the sets back as ids mapped through a ShortMapping and joined by
 * "|". The kind flags and ownership rules are fixed at construction, most other fields are set
 * freely, and -1 marks unset numbers.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WorkspaceDTO {
    public String code;
    public String name;
    public String caption;
    public String key;
    public String parent;
    public String title;
    public String subtitle;
    public String comment;
    public String alias;
    /**
     * Position of the list, -1 until setIndex is called; the constructor gives position, createdAt
     * and updatedAt the same -1 default.
     */
    public int index;
    public boolean expanded;
    public int level;
    public boolean sortable;
    public boolean enabled;
    public boolean hidden;
    public boolean locked;
    public boolean pinned;
    public boolean autoSave;
    /**
     * Fixed at construction, as are deletable, systemOwned, editable, market and dummyMarket; no
     * setter changes them afterwards.
     */
    public final boolean customizable;
    public SearchSymbol layout;
    public SearchDirectory filter;
    public WorkspaceNewsSettings chartSettings;
    public long updatedAt;
    public long createdAt;
    public int position;
    public String isoCode;
    /** The trading provider of the account the workspace's quotes belong to; null for plain lists. */
    public String providerId;
    public String sortKey;
    public final boolean systemOwned;
    public final boolean deletable;
    public final boolean editable;
    public boolean collapsed = false;
    /**
     * Main quote set, which size, getQuote, findQuote, getQuoteIndex and the main format and
     * replace methods work on. The reference is final, but its contents change through clear, add,
     * insert and replace.
     */
    public final IndexedItemList quoteSet;
    public final IndexedItemList secondarySet;
    /**
     * Non-custom instruments; custom ones go to nestedItems (see addItem and loadFrom).
     */
    public final List items;
    public final List nestedItems;
    public final boolean market;
    public final boolean dummyMarket;
    public boolean dirty = false;
    public boolean modified;
    /** NFTA (analysis) subscriptions for the workspace; off unless the workspace turns them on. */
    public boolean nftaEnabled;
    public List quotes;

    /**
     * A list with no name, not deletable, not customizable and of no special kind.
     */
    public WorkspaceDTO() {
        this(null);
    }

    public WorkspaceDTO(String name) {
        this(name, false, false);
    }

    public WorkspaceDTO(String name, boolean deletable, boolean customizable) {
        this(name, deletable, customizable, false, false, false, false);
    }

    /**
     * Full constructor; the shorter ones pass false for every flag they do not take.
     */
    public WorkspaceDTO(String name, boolean deletable, boolean customizable,
                           boolean systemOwned, boolean isEditable, boolean market, boolean dummyMarket) {
        this.name = name;
        // A list named "My List" is always deletable, whatever the caller passes; any other name
        // keeps the given value. For example new WorkspaceDTO("My List") ends with deletable true,
        // new WorkspaceDTO("Other") with false.
        if (!deletable && "My List".equals(name)) {
            this.deletable = true;
        } else {
            this.deletable = deletable;
        }
        this.customizable = customizable;
        this.systemOwned = systemOwned;
        this.editable = isEditable;
        this.market = market;
        this.dummyMarket = dummyMarket;
        // Both quote sets index their items with the same key extractor, and findQuote and
        // getQuoteIndex look keys up against it.
        quoteSet = new IndexedItemList (SessionIndex.keyExtractor);
        secondarySet = new IndexedItemList (SessionIndex.keyExtractor);
        items = new ArrayList<>();
        nestedItems = new ArrayList<>();
        autoSave = false;
        expanded = true;
        sortable = true;
        index = -1;
        position = -1;
        createdAt = -1;
        updatedAt = -1;
        level = 0;
    }

    /**
     * A new modifiable list on each call holding the short ids 106 and 15 in that order, the first
     * two entries of defaultFullKeys. It fits addQuotesByKeys and addQuotesByIds, which read the
     * collection as shorts.
     */
    public static Collection defaultPrimaryKeys() {
        Collection result = new ArrayList<Short>(2);
        result.add((short) 106);
        result.add((short) 15);
        return result;
    }

    /**
     * A new list of the short ids 106, 15, 2, 3 and 1 in that order; passed to addQuotesByKeys,
     * the resolved quotes are appended in this same order.
     */
    public static Collection defaultFullKeys() {
        Collection result = new ArrayList<Short>(5);
        result.add((short) 106);
        result.add((short) 15);
        result.add((short) 2);
        result.add((short) 3);
        result.add((short) 1);
        return result;
    }

    public IndexedItemList getSecondarySet() {
        return secondarySet;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public List getNestedItems() {
        return nestedItems;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName3() {
        return name;
    }

    public void setChartSettings(WorkspaceNewsSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    public WorkspaceNewsSettings getChartSettings() {
        return chartSettings;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return parent;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setQuotes(List quotes) {
        this.quotes = quotes;
    }

    public List getQuotes() {
        return quotes;
    }

    public void setFilter(SearchDirectory filter) {
        this.filter = filter;
    }

    public SearchDirectory getFilter() {
        return filter;
    }

    public void setLayout(SearchSymbol layout) {
        this.layout = layout;
    }

    public SearchSymbol getLayout() {
        return layout;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The list's symbol; a list the config gives none (a quote list the user created) goes by its
     * name, as the callers compare codes with list names ("My List") and look lists up by code.
     */
    public String getCode() {
        return code != null ? code : name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public IndexedItemList getQuoteSet() {
        return quoteSet;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List getItems() {
        return items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPosition() {
        return position;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * Empties the main set, then appends each item of the given list in its iteration order.
     */
    public void replaceQuotes(WorkspaceList quotes) {
        clearQuotes();
        Iterator iterator = quotes.iterator();
        while (iterator.hasNext()) {
            addQuote((Item) iterator.next());
        }
    }

    public boolean hasQuote(short id) {
        return findQuote(id) != null;
    }

    /**
     * Clears the main set first, so ids that resolve to nothing leave it shorter rather than
     * keeping earlier quotes.
     */
    public void replaceQuotesByKeys(Collection keys, SeriesProvider provider) {
        clearQuotes();
        addQuotesByKeys(keys, provider);
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * True when a filter, a set position (not -1) or a layout is present; a fresh list, with
     * position -1 and both null, is not customized.
     */
    public boolean isCustomized() {
        boolean cs = (filter != null || position != -1);
        boolean cl = (layout != null);
        return cs || cl;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Lists of zero or one item are left as they are. The comparator takes the given order string;
     * any exception from the sort is only logged at debug level under the class name, so callers
     * never see it.
     */
    public void sortItems(String sortOrder) {
        if (items.size() > 1) {
            try {
                Collections.sort(items, new NameComparator (sortOrder));

            } catch (Exception e) {
                Log.d(getClass().getName(), "sortOrderedQuotes: " + e.getLocalizedMessage());
            }
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public void insertQuote(int index, Item quote) {
        quoteSet.insert(index, quote);
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void addQuote(Item quote) {
        quoteSet.add(quote);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void addSecondaryQuote(Item quote) {
        secondarySet.add(quote);
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Each id goes through formatter.findItem; id 25 and ids it finds nothing for are skipped, so
     * the set may gain fewer items than ids given. Each element is unboxed as a short, so the
     * collection must hold Short values.
     */
    public void addSecondaryQuotesByIds(Collection ids, DateFormatter formatter) {
        for (short si : (Collection<Short>) ids) {
            // id 25 is never added
            if (si == 25) continue;
            Item item = formatter.findItem(si);
            if (item != null) secondarySet.add(item);
        }
    }

    public boolean isMarket() {
        return market;
    }

    /**
     * Same split as WorkspaceCollection.addToMatchingList: custom instruments to nestedItems, the
     * others to items.
     */
    public void addItem(com.veldefen.core.config.user.workspace.WorkspaceInstrument item) {
        if (item.isCustom()) nestedItems.add(item); else  items.add(item);
    }

    public boolean isDummyMarket() {
        return dummyMarket;
    }

    public void appendQuote(Item quote) {
        quoteSet.add(quote);
    }

    public boolean isSystemOwned() {
        return systemOwned;
    }

    /**
     * As addSecondaryQuotesByIds, but filling the main set.
     */
    public void addQuotesByIds(Collection ids, DateFormatter formatter) {
        for (short si : (Collection<Short>) ids) {
            if (si == 25) continue;
            Item item = formatter.findItem(si);
            if (item != null) quoteSet.add (item);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * As addQuotesByIds, but resolving each id with provider.getItem; for example keys 106, 25, 15
     * add at most two quotes, and fewer when an id resolves to null.
     */
    public final void addQuotesByKeys(Collection keys, SeriesProvider provider) {
        for (short i : (Collection<Short>) keys) {
            if (i == 25) continue;
            Item sub = provider.getItem(i);
            if (sub != null) quoteSet.add(sub);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void addAllItems(int i, List slist) {
        items.addAll(i, slist);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSortable() {
        return sortable;
    }

    /**
     * Builds the secondary set's ids, each mapped through m.mapForward, with "|" between entries
     * and none after the last; three items give "a|b|c", one gives "a", an empty set gives an
     * empty string.
     */
    public String formatSecondaryCodes(ShortMapping m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < secondarySet.getSize(); i++) {
            sb.append(m.mapForward(((Item) secondarySet.getItem(i)).getId()));
            if (i < secondarySet.getSize() - 1) sb.append("|");
        }
        return sb.toString();
    }

    /**
     * Same as formatSecondaryCodes, over the main set in its current order.
     */
    public String formatQuoteCodes(ShortMapping m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < quoteSet.getSize(); i++) {
            sb.append(m.mapForward(((Item) quoteSet.getItem(i)).getId()));
            if (i < quoteSet.getSize() - 1) sb.append("|");
        }
        return sb.toString();
    }

    /**
     * Copies the quotes out before clearing, so passing the main set itself (asList) keeps its
     * contents instead of emptying them; the new contents start at index 0.
     */
    public void setQuotesFrom(Iterable quotes) {
        List lst = new ArrayList ();
        for (Object o : quotes) {
            lst.add((Item) o);
        }
        quoteSet.clear();
        quoteSet.addAll(0, lst);
    }

    /**
     * Rebuilds items from the collection's main list and nestedItems from its secondary list, each
     * in that list's order; a null collection leaves both empty.
     */
    public void loadFrom(WorkspaceCollection content) {
        items.clear();
        nestedItems.clear();
        if (content != null) {
            for (com.veldefen.core.config.user.workspace.WorkspaceInstrument instrument : (Iterable<com.veldefen.core.config.user.workspace.WorkspaceInstrument>) content.getMainList()) {
                items.add(instrument);
            }
            for (com.veldefen.core.config.user.workspace.WorkspaceInstrument instrument : (Iterable<com.veldefen.core.config.user.workspace.WorkspaceInstrument>) content.getSecondaryList()) {
                nestedItems.add(instrument);
            }
        }
    }

    public boolean isDirtyFlag() {
        return dirty;
    }

    public void clearQuotes() {
        quoteSet.clear();
    }

    public void prependQuote(Item q) {
        quoteSet.insert(0, q);
    }

    public void clearSecondary() {
        secondarySet.clear();
    }

    public void replaceQuote(Item item, Item sub) {
        quoteSet.replaceItem(item, sub);
    }

    /**
     * Returns the highest getLevel among the main set's quotes, or initial when that is higher or
     * the set is empty; with initial 0 and levels 2 and 5 the result is 5.
     */
    public int maxQuoteValue(int initial) {
        for (int i = 0; i < asList().getSize(); i++) {
            Item q = (Item) asList().getItem(i);
            initial = Math.max(initial, q.getLevel());
        }
        return initial;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public Item getQuote(int index) {
        return (Item) quoteSet.getItem(index);
    }

    /**
     * Looks the main set up by key with the id boxed as a Short; null when no quote has it.
     */
    public Item findQuote(short id) {
        return  (Item) quoteSet.getByKey(id);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        return "WorkspaceDTO [name=" + name + ", deletable=" + deletable + ", isMarket=" + market +
                ", isDummyMarket=" + dummyMarket + ", alias=" + alias + ", parent=" +
                parent + ", isoCode=" + isoCode + "]";
    }

    /**
     * Counts only the main quote set; secondary quotes and the instrument lists are not included.
     */
    public int size() {
        return asList().getSize();
    }

    public void setWorkspaceKey(String key) {
        this.key = key;
    }

    /**
     * Position of the quote with this id in the main set, or null (not -1) when it is absent.
     */
    public Integer getQuoteIndex(short id) {
        return quoteSet.findIndex(id);
    }

    /**
     * As replaceQuotes, but for the secondary set.
     */
    public void replaceSecondary(WorkspaceList quotes) {
        clearSecondary();
        Iterator iterator = quotes.iterator();
        while (iterator.hasNext()) {
            addSecondaryQuote ((Item) iterator.next());
        }
    }

    public WorkspaceList asList() {
        return quoteSet;
    }

    public void replaceSecondaryByIds(Collection keys, DateFormatter formatter) {
        clearSecondary();
        addSecondaryQuotesByIds(keys, formatter);
    }

    public String getComment() {
        return comment;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * The alias when one is set, else the name; getDefaultTitle falls back to this.
     */
    public String getDisplayName() {
        return alias == null ? name : alias;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public String getWorkspaceKey() {
        return key;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    // Kinds and settings of a quote list that the config does not carry yet; they keep their
    // defaults (false, -1 for an unset target, empty) until something sets them.
    public boolean defaultList;
    public boolean local;
    public boolean remote;
    public boolean indexWorkspace;
    public boolean userWorkspace;
    public boolean watchlist;
    public int targetId = -1;
    public String favorites;
    public int indexCount;
    public boolean spinnerSource;
    public String defaultTitle;
    public boolean autoSyncEnabled;
    public boolean customListDisabled;
    public List<String> categoryFilter;
    public String sortField;
    public String sortOrder;

    public boolean isDefault() {
        return defaultList;
    }

    public void setDefault(boolean defaultList) {
        this.defaultList = defaultList;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isIndexWorkspace() {
        return indexWorkspace;
    }

    public void setIndexWorkspace(boolean indexWorkspace) {
        this.indexWorkspace = indexWorkspace;
    }

    public boolean isUserWorkspace() {
        return userWorkspace;
    }

    public void setUserWorkspace(boolean userWorkspace) {
        this.userWorkspace = userWorkspace;
    }

    public boolean isWatchlist() {
        return watchlist;
    }

    public void setWatchlist(boolean watchlist) {
        this.watchlist = watchlist;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getFavorites() {
        return favorites;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }

    /**
     * Whether the footer spinner of the list offers the basic quote view.
     */
    public boolean getSpinnerSource() {
        return spinnerSource;
    }

    public void setSpinnerSource(boolean spinnerSource) {
        this.spinnerSource = spinnerSource;
    }

    /**
     * The title shown for the list; falls back to the display name when none was set.
     */
    public String getDefaultTitle() {
        return defaultTitle == null ? getDisplayName() : defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public boolean isAutoSyncEnabled() {
        return autoSyncEnabled;
    }

    public void setAutoSyncEnabled(boolean autoSyncEnabled) {
        this.autoSyncEnabled = autoSyncEnabled;
    }

    public boolean isCustomListDisabled() {
        return customListDisabled;
    }

    public void setCustomListDisabled(boolean customListDisabled) {
        this.customListDisabled = customListDisabled;
    }

    /**
     * The instrument categories the list is limited to, or null when it is not limited.
     */
    public List<String> getCategoryFilter() {
        return categoryFilter;
    }

    public void setCategoryFilter(List<String> categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    public boolean isNftaEnabled() {
        return nftaEnabled;
    }

    /**
     * The field the list is sorted by; null when it keeps its own order.
     */
    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * Kept apart from sortItems, which takes its order as an argument and does not read this
     * field.
     */
    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
