/*
 * Adapts a two-level tree of CountryInfo entries to a tree view: level 0 holds one group entry per
 * distinct ISO code, and level 1 holds each entry keyed by its source. Per-level maps and lists in
 * itemMaps and itemLists back view binding and lookups, while the tree state manager holds
 * expansion and selection. Text filters expand the nodes of matching entries. Collapsed children
 * are removed from level storage when state is saved, and are added back, re-sorted and
 * re-filtered when it is restored. onNodeChanged sets the selecting flag and places a node by name
 * order among its target parent's children; isCurrentSelected acts only while that flag is set.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemTreeAdapter extends TreeChartAdapter {

    /**
     * One list and one map per view type, indexed by tree level (0 groups, 1 entries); the map key
     * is the node id, which is the ISO code at level 0 and the source at level 1.
     */
    public final List itemLists = new ArrayList();
    public final List itemMaps = new ArrayList();

    /**
     * Selected-node ids captured by snapshotOrder; hasOrderChanged compares the current selection
     * against this list.
     */
    public List savedOrder = new ArrayList();

    /**
     * 0 means title filter and 1 description filter; applyFilter ignores any other value.
     */
    public int filterMode;
    public String filterText;

    public final TreeBuilder nodeStates;
    /**
     * Map supplied through applyState and keyed by node id; nodeComparator, copyItem and
     * isCurrentSelected read it, and onChanged clears it, so copyItem returns null until a new map
     * arrives.
     */
    public HashMap items;

    @Override
    public void applyState(final HashMap items) {
        this.items = items;
    }

    /**
     * Orders tree nodes by entry name, looking first in items and falling back to getParentItem.
     * Any pair involving the root id compares equal. items must be set before use;
     * isCurrentSelected sorts with this only when items is not null.
     */
    public Comparator nodeComparator = new Comparator() {
        public int compare(final Object lhs, final Object rhs) {
            final InMemoryTreeNode lNode = (InMemoryTreeNode) lhs;
            final InMemoryTreeNode rNode = (InMemoryTreeNode) rhs;
            final String lstr = (String) lNode.getId();
            final String rstr = (String) rNode.getId();
            if (lstr.equalsIgnoreCase((String) ItemTreeAdapter.this.getRootItem()) || rstr.equalsIgnoreCase((String) ItemTreeAdapter.this.getRootItem())) {
                return 0;
            }

            CountryInfo c0 = (CountryInfo) items.get(lNode.getId());
            CountryInfo c1 = (CountryInfo) items.get(rNode.getId());

            if (c0 == null) {
                c0 = (CountryInfo) ItemTreeAdapter.this.getParentItem(lNode.getId());
            }

            if (c1 == null) {
                c1 = (CountryInfo) ItemTreeAdapter.this.getParentItem(rNode.getId());
            }

            return c0.compareByName(c1);
        }
    };

    /**
     * Compares CountryInfo entries by name and treats anything else as equal; Collections.sort is
     * stable, so such elements keep their relative order.
     */
    public static Comparator entryComparator = new Comparator() {
        public int compare(final Object obj1, final Object obj2) {
            return obj1 instanceof CountryInfo ? ((CountryInfo) obj1).compareByName((CountryInfo) obj2) : 0;
        }
    };

    /**
     * Expands the node through the superclass, then scrolls to three rows past the key's visible
     * index. A key at visible index 10 scrolls to position 13; a key that is not visible gives
     * index -1, which scrolls to position 2.
     */
    public void scrollToKey(final String key) {
        super.expandNode(key);
        final InMemoryTreeStateManager tm = (InMemoryTreeStateManager) this.getTreeState();
        // With no list view attached, the node is still expanded but nothing scrolls.
        if (tm.lv == null) {
            return;
        }
        final int idx = tm.getVisibleNodes().indexOf(key);
        tm.lv.smoothScrollToPosition(idx + 3);
    }

    /**
     * Re-runs the last filter with its stored lowercase text; does nothing before any filter has
     * been applied.
     */
    public final void applyFilter() {
        if (filterText == null) {
            return;
        }

        switch (filterMode) {
            case 0:
                filterByTitle(filterText);
                break;
            case 1:
                filterByDescription(filterText);
                break;
        }
    }

    /**
     * Lowercases the text before storing and matching, since matchDescriptions lowercases only the
     * entry side. The root id is added so the root stays expanded along with the matched entries
     * and their groups.
     */
    public void filterByDescription(final CharSequence constraint) {
        final CharSequence filterText = constraint.toString().toLowerCase();
        this.filterText = filterText.toString();
        this.filterMode = 1;

        final Set symbols = matchDescriptions(filterText);
        symbols.add(this.getRootItem());
        this.getTreeState().setExpandedNodes(symbols);
    }

    /**
     * Same steps as filterByDescription, but matching entry names and recording mode 0.
     */
    public void filterByTitle(final CharSequence constraint) {
        final CharSequence filterText = constraint.toString().toLowerCase();
        this.filterText = filterText.toString();
        this.filterMode = 0;

        final Set symbols = matchTitles(filterText);
        symbols.add(this.getRootItem());
        this.getTreeState().setExpandedNodes(symbols);
    }

    /**
     * Keeps one level's map and list in step; level must be a valid itemMaps index.
     */
    private void addItem(final Object value, final Object source, final int level) {
        ((HashMap) itemMaps.get(level)).put(source, value);
        ((List) itemLists.get(level)).add(value);
    }

    private void removeItem(final Object item, final Object source, final int level) {
        ((HashMap) itemMaps.get(level)).remove(source);
        ((List) itemLists.get(level)).remove(item);
    }

    /**
     * Entries without a source are groups (level 0) and all others are level 1. Any
     * non-CountryInfo value gives -1, which no level storage can index.
     */
    public final int levelOf(final Object item) {
        if (item instanceof CountryInfo) {
            return (((CountryInfo) item).getSource() == null) ? 0 : 1;
        }
        return -1;
    }

    public Map getSecondLevelMap() {
        return (Map) itemMaps.get(1);
    }

    /**
     * Unlike the filterBy methods, this passes the text through unchanged and changes the
     * selection instead of expansion; empty text clears the selection.
     */
    public void setDescriptionFilter(final CharSequence constraint) {
        this.getTreeState().setSelectedNodes(constraint.length() == 0 ? Collections.emptySet() : this.matchDescriptions(constraint));
    }

    public void setTitleFilter(final CharSequence constraint) {
        this.getTreeState().setSelectedNodes(constraint.length() == 0 ? Collections.emptySet() : this.matchTitles(constraint));
    }

    /**
     * Scans level-1 entries only. For each entry whose lowercased name contains the constraint, it
     * adds both the source and the ISO id, so the entry and its group are both included. The
     * constraint is not lowercased here, so it must already be lowercase to match.
     */
    public final Set matchTitles(final CharSequence constraint) {
        final Set symbol = new HashSet();
        for (final CountryInfo item : (List<CountryInfo>) itemLists.get(1)) {
            if (item.getName() != null && item.getName().toLowerCase().contains(constraint)) {
                symbol.add(item.getSource());
                symbol.add(item.getIso());
            }
        }
        return symbol;
    }

    /**
     * Same scan as matchTitles, over the entries' ctrName values.
     */
    public final Set matchDescriptions(final CharSequence constraint) {
        final Set symbol = new HashSet();
        for (final CountryInfo item : (List<CountryInfo>) itemLists.get(1)) {
            if (item.getCtrName() != null && item.getCtrName().toLowerCase().contains(constraint)) {
                symbol.add(item.getSource());
                symbol.add(item.getIso());
            }
        }
        return symbol;
    }


    /**
     * Removes the item of every collapsed node in keyData from its level storage; onStateRestored
     * adds the same map back.
     */
    @Override
    public void onStateSaved(final HashMap keyData) {
        for (Object key : keyData.keySet()) {
            final Object item = keyData.get(key);
            if (!this.getTreeState().isNodeExpanded((String) key)) {
                removeItem(item, key, levelOf(item));
            }
        }
    }

    /**
     * Returns true when the current selected-node list differs from the snapshot in length, or
     * when any id differs ignoring case. The lists are compared position by position, so a
     * reordering counts as a change.
     */
    public boolean hasOrderChanged() {
        final List nodes = ((InMemoryTreeStateManager) this.getTreeState()).getSelectedNodes();
        if (savedOrder.size() != nodes.size()) {
            return true;
        }

        int i = 0;
        for (final String node : (List<String>) savedOrder) {
            if (node.equalsIgnoreCase((String) nodes.get(i++))) {
                continue;
            }

            return true;
        }
        return false;
    }

    /**
     * Builds a new entry from the mapped item's ISO and ctrName only, the same two-value form that
     * populate uses for level-0 group entries.
     */
    public final CountryInfo copyItem(final InMemoryTreeNode selectedNode) {
        if (items == null) {
            return null;
        }

        final CountryInfo item = (CountryInfo) items.get(selectedNode.getId());
        return item == null ? null : new CountryInfo(item.getIso(), item.getCtrName());
    }

    @Override
    public boolean isCurrentSelected() {
        // This only acts while onNodeChanged has set selecting.
        if (selecting) {
            final InMemoryTreeStateManager mgr = (InMemoryTreeStateManager) this.getTreeState();
            final String rootId = (String) this.getRootItem();
            final InMemoryTreeNode selectedNode = mgr.getSelectedNode();
            // True only when items is set and the selected node is expanded; only then are its
            // children re-sorted below.
            final boolean collaped = items != null && mgr.isNodeExpanded((String) selectedNode.getId());
            final String target = (String) selectedNode.getParent();
            // The selected node sits under a collapsed parent. A copy is moved under the root and
            // registered at level 0, then collapsed when isDescendantOf returns false; that result
            // is also returned.
            if (target != null && !mgr.isNodeExpanded(target)) {
                final CountryInfo item = copyItem(selectedNode);
                // No items map, or no mapped item for this node, means nothing is moved.
                if (item == null) {
                    return false;
                }
                mgr.moveNode((String) mgr.getNodeValue(rootId), item.getIso(), rootId);
                addItem(item, item.getIso(), 0);
                final boolean descendantOf = mgr.isDescendantOf(item.getIso(), null);
                if (!descendantOf) {
                    mgr.collapseNode(item.getIso());
                }
                return descendantOf;
            }

            final boolean descendantOf = mgr.isDescendantOf((String) mgr.getNodeValue(rootId), rootId);
            if (collaped) {
                final InMemoryTreeNode treeNode = mgr.getNode((String) selectedNode.getId());
                final List descendants = treeNode.getChildren();
                // Sorts the children by name through nodeComparator, writes them back and
                // refreshes the manager so the view shows the new order.
                Collections.sort(descendants, nodeComparator);
                treeNode.setChildren(descendants);
                mgr.refresh();
            }
            return descendantOf;
        }
        return false;
    }

    /**
     * Clears the selection first when the root is expanded, then works on a copy of the item so
     * the stored entry keeps its source.
     */
    @Override
    public void onNodeChanged(final InMemoryTreeNode selectedNode, final Object item) {
        final InMemoryTreeStateManager tm = (InMemoryTreeStateManager) this.getTreeState();
        final boolean rootExpanded = tm.isNodeExpanded((String) this.getRootItem());
        if (rootExpanded) {
            clearSelection();
        }

        // Arms isCurrentSelected for the follow-up step.
        selecting = true;
        final CountryInfo info = ((CountryInfo) item).copy();
        final Object parent = selectedNode.getParent();
        final boolean expanded = tm.isNodeExpanded((String) parent);
        // Uses the parent's node when the parent is expanded, otherwise the node for a null id.
        final InMemoryTreeNode parentNode = tm.getNode((String) (expanded ? parent : null));

        final int selectedNodeLevel = selectedNode.getLevel();
        final int parentLevel = parentNode.getLevel();

        // When the parent is not exactly one level above the selected node, the copy loses its
        // source, so levelOf treats it as a group.
        if (parentLevel - selectedNodeLevel != -1) {
            info.setSource(null);
        }

        Object prev = null;
        Object next = null;
        // Find the first sibling that sorts after the moved item
        for (final String child : (List<String>) parentNode.getChildIds()) {
            final CountryInfo node = (CountryInfo) getParentItem(child);
            if (info.compareByName(node) < 0) {
                next = child;
                break;
            }
            prev = child;
        }
        // Example: siblings A, C, E and a moved entry B. A sorts before B so prev is A; C sorts
        // after so next is C, and the node is moved there. For Z no sibling sorts after, so the
        // node is inserted after E; with no siblings prev stays null too.
        if (next != null) {
            tm.moveNode((String) (expanded ? parent : null), (String) this.getRootItem(), (String) next);
        } else {
            tm.insertNode((String) (expanded ? parent : null), (String) this.getRootItem(), (String) prev);
        }
    }

    /**
     * Puts each item back into its level storage, then re-sorts every level and reapplies the
     * active filter, so restored entries are filtered like the rest.
     */
    @Override
    public void onStateRestored(final HashMap group) {
        for (final Object key : group.keySet()) {
            final Object value = group.get(key);
            addItem(value, key, levelOf(value));
        }
        sortLists();
        applyFilter();
    }

    /**
     * Stores the manager's current selected-node list as the baseline for hasOrderChanged.
     */
    public void snapshotOrder() {
        final TreeStateManager tm = this.getTreeState();
        savedOrder = ((InMemoryTreeStateManager) tm).getSelectedNodes();
    }

    @Override
    public void onChanged() {
        // Dropped before the superclass handles the change, so code that needs items waits for the
        // next applyState.
        items = null;
        super.onChanged();
    }

    /**
     * Group rows (level 0) get a left icon from the drawable resource named after the node id,
     * with a 2dp gap, but only if getIdentifier finds it (it returns 0 otherwise). Other rows get
     * a 5dp left indent instead. At density 2.0 those are 4px and 10px.
     */
    public void bindIcon(final TreeNodeInfo info, final TextView textView) {
        if (info.getLevel() == 0) {
            final int id = AbstractBaseApplication.resources.getIdentifier((String) info.getId(), "drawable", AbstractBaseApplication.appContext.getPackageName());
            textView.setCompoundDrawablePadding((int) (2.0f * AbstractBaseApplication.density));
            textView.setPadding(0, 0, 0, 0);

            if (id != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(AbstractBaseApplication.resources.getDrawable(id), null, null, null);
            }
        } else {
            textView.setPadding((int) (5.0f * AbstractBaseApplication.density), 0, 0, 0);
        }
    }

    @Override
    public long getItemId(final int i) {
        // Returns 0 for every position.
        return 0L;
    }

    @Override
    public Drawable getIconOrDefault(final Drawable icon) {
        return (icon == null) ? null : icon;
    }

    public ItemTreeAdapter(final Activity activity, final List entries, final TreeStateManager manager, final int viewTypeCount, final String compactMode) {
        super(activity, manager, viewTypeCount, compactMode);
        // Builds the node structure on the given manager as populate registers ids.
        this.nodeStates = new TreeBuilder(manager);
        // viewTypeCount must be at least 2, since populate reads levels 0 and 1.
        for (int k = 0; k < viewTypeCount; ++k) {
            itemMaps.add(new HashMap());
            itemLists.add(new ArrayList());
        }
        this.populate(entries);
        // Order is captured after population and before the selection is cleared with a null node.
        this.snapshotOrder();
        this.getTreeState().selectNode(null);
    }

    /**
     * The first entry seen for an ISO code creates that group's level-0 copy and node; later
     * entries with the same code reuse it. Every entry then gets a level-1 node under its source.
     * A repeated source overwrites the map value but adds another list element.
     */
    private void populate(final List items) {
        final Map second = (Map) this.itemMaps.get(1);
        final Map first = (Map) this.itemMaps.get(0);
        final List seconds = (List) this.itemLists.get(1);
        final List firsts = (List) this.itemLists.get(0);

        for (final CountryInfo item : (List<CountryInfo>) items) {
            if (!first.containsKey(item.getIso())) {
                final String iso = item.getIso();
                final CountryInfo copy = new CountryInfo(item.getIso(), item.getCtrName());
                first.put(iso, copy);
                firsts.add(copy);
                this.nodeStates.addNodeAtLevel(iso, 0);
            }

            this.nodeStates.addNodeAtLevel(item.getSource(), 1);
            second.put(item.getSource(), item);
            seconds.add(item);
        }
    }

    @Override
    public int getNodeColor(final TreeNodeInfo info) {
        // This initial value also covers levels beyond 1.
        int color = AppNavigation.getAppState().getSizeConfigA();
        switch (info.getLevel()) {
            case 0:
                color = AppNavigation.getAppState().getSizeConfigA();
                break;
            case 1:
                color = AppNavigation.getAppState().getSecondaryTextColor();
                break;
        }
        return color;
    }

    @Override
    public LinearLayout updateView(final View view, final TreeNodeInfo info) {
        final LinearLayout layout = (LinearLayout) view;
        final TextView textView = (TextView) layout.findViewById(ViewIds.treeItemText);
        // The item comes from the storage of the node's own level, keyed by node id.
        final CountryInfo item = (CountryInfo) ((Map) itemMaps.get(info.getLevel())).get(info.getId());

        textView.setText(item.getName());
        // Flagged entries use the alternate text color.
        if (item.isFlag()) {
            textView.setTextColor(AppNavigation.getAppState().getSizeConfigC());
        } else {
            textView.setTextColor(AppNavigation.getAppState().getSizeConfigA());
        }

        this.bindIcon(info, textView);
        return layout;
    }

    /**
     * Maps the node id and each child id to its stored item. When d is true, each collapsed
     * child's item is also removed from the level just below n, so the children of a level-0 node
     * leave level-1 storage.
     */
    @Override
    public HashMap buildState(final InMemoryTreeNode n, final boolean d) {
        final HashMap map = new HashMap();
        final String value = (String) n.getId();
        map.put(value, getParentItem(value));

        for (final String child : (List<String>) n.getChildIds()) {
            final Object item = getParentItem(child);
            map.put(child, item);
            if (d && !this.getTreeState().isNodeExpanded(child)) {
                removeItem(item, child, n.getLevel() + 1);
            }
        }
        return map;
    }

    public void sortLists() {
        // Sorts every level list by name; the maps are left as they are.
        for (int i = 0; i < this.viewTypeCount; ++i) {
            Collections.sort((List) itemLists.get(i), ItemTreeAdapter.entryComparator);
        }
    }

    /**
     * Searches the levels in order and returns the first hit, so a key present at both levels
     * yields the level-0 item; null when no level has it.
     */
    @Override
    public Object getParentItem(final Object key) {
        Object value = null;
        for (int i = 0; i < this.viewTypeCount; ++i) {
            value = ((HashMap) this.itemMaps.get(i)).get(key);
            if (value != null) {
                break;
            }
        }
        return value;
    }

    @Override
    public View createContentView(final TreeNodeInfo info) {
        // Inflated without a parent view, then filled by updateView.
        LinearLayout tmp = (LinearLayout) this.getActivity().getLayoutInflater().inflate(ResourceIds4.treeItemLayout, null);
        tmp = this.updateView(tmp, info);
        return (View) tmp;
    }


    @Override
    public void removeItemAt(final int index) {
        // getNodeValue maps the row's id to another node id; the chosen id is then handed to
        // addNode and deselected.
        String itemId = (String) this.getItemAt(index);
        InMemoryTreeStateManager tm = (InMemoryTreeStateManager) this.getTreeState();
        final String itemValue = (String) tm.getNodeValue(itemId);
        if (itemValue != null) {
            final InMemoryTreeNode node = tm.getNode(itemValue);
            // An only child takes its parent along
            if (node != null && node.getChildCount() == 1) {
                itemId = itemValue;
            }
        }
        tm.addNode(itemId);
        tm.unselectNode(itemId);
    }

    /**
     * Delegates to scrollToKey, which calls super.expandNode, so this override does not recurse.
     */
    @Override
    public void expandNode(final Object object) {
        this.scrollToKey((String) object);
    }
}
