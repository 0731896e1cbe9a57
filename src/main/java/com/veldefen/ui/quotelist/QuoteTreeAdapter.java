/*
 * Builds and manages a flat or two-level tree of TabTreeItem entries for an editable list, and
 * renders each row with a label, colour and icon. The constructor and reload fill one map and one
 * list per view type. buildFlat or buildHierarchy places each item, under a synthetic group whose
 * key is a label plus "Parent" where a group is needed, and registers each node through
 * stateHelper. The tree state manager holds expansion and selection. The name and code filters
 * record the last search in searchText and searchMode, so onStateRestored can run it again after
 * it re-adds saved items. onNodeChanged sets the inherited selecting flag, which isCurrentSelected
 * reads to finish a move and notify the listener.
 */
package com.veldefen.ui.quotelist;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.NodeAlreadyInTreeException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.TreeNodeInfo;
import unnamed.TreeChartAdapter;
import unnamed.AppEnvironment2;
import unnamed.ResourceIds2;
import unnamed.ViewIds;
import unnamed.AppNavigation;
import unnamed.TabTreeItem;
import unnamed.WorkspaceModel;
import unnamed.ResourceIds4;
import unnamed.DrawableUtils;
import unnamed.StringRes;
import unnamed.ViewStyles;
import unnamed.CountryNameComparator;
import unnamed.TreeBuilder;
import unnamed.WorkspaceDTO;

/**
 * use for editing tree list.
 */


public class QuoteTreeAdapter extends TreeChartAdapter {

    /**
     * Static, so every constructor overwrites both labels from resources for all instances. Group
     * keys are built as allLabel + "Parent" and otherLabel + "Parent", so a label change alters
     * the keys too.
     */
    public static String allLabel;
    public static String otherLabel;
    /**
     * Used as indexes into itemMaps and itemLists, and as the colour cases in getNodeColor, so
     * they must match the order in which the per-level maps are created.
     */
    public final int LEVEL_ROOT = 0;
    public final int LEVEL_CHILD = 1;

    /**
     * Snapshot of the selected node list taken by refreshOrder; hasOrderChanged compares the
     * current selection against it.
     */
    public List savedOrder = new ArrayList();
    /**
     * Node key to item map supplied by applyState and cleared by onChanged. findItem returns null
     * while it is null, and isCurrentSelected only treats the selected node as a parent when it is
     * set.
     */
    public HashMap nodeMap;
    /**
     * One HashMap (key to item) and one parallel List per view type, indexed by level. The
     * constructor and reload each create viewTypeCount of each; buildHierarchy reads indexes 0 and
     * 1, so hierarchical mode needs at least two.
     */
    public List itemMaps = new ArrayList();
    public List itemLists = new ArrayList();
    public AbstractEditActivity.Callback listener;
    /**
     * Lower-case country code to display name. It is filled only when the resource language code
     * is not "en", so in English every lookup misses and the callers fall back to their plain
     * names.
     */
    public HashMap countryNames = new HashMap();
    /**
     * Node id to a drawable name fragment; applyIcon uses the value as is for root rows in
     * hierarchical mode and with an "ic_flag_" prefix otherwise.
     */
    public HashMap countryFlags = new HashMap();
    /**
     * Both caches are keyed by drawable resource id: drawableCache holds untinted root-row icons
     * and tintedDrawableCache holds tinted icons for flat and child rows.
     */
    public HashMap drawableCache = new HashMap();
    public HashMap tintedDrawableCache = new HashMap();
    /**
     * Wraps the tree state manager passed to the constructor; putItem adds nodes through it and
     * reload resets it before rebuilding.
     */
    public TreeBuilder stateHelper;
    public ColorMatrixColorFilter grayFilter;
    /** Whether the items are listed under section headers. */
    public boolean sectioned = true;
    /**
     * Orders child nodes when isCurrentSelected re-sorts an expanded parent. Each node resolves to
     * its item through nodeMap, falling back to the level maps, so nodeMap must be set when it
     * runs.
     */
    public Comparator nodeComparator = new Comparator() {
        @Override
        public int compare(Object object1, Object object2) {
            InMemoryTreeNode node1 = (InMemoryTreeNode) object1;
            InMemoryTreeNode node2 = (InMemoryTreeNode) object2;
            String key1 = (String) node1.getKey();
            String key2 = (String) node2.getKey();
            // Any comparison that involves the root key returns 0, so the root never moves
            // relative to its neighbours.
            if (key1.equalsIgnoreCase((String) getRootItem()) ||
                    key2.equalsIgnoreCase((String) getRootItem()))
                return 0;
            TabTreeItem item1 = (TabTreeItem) nodeMap.get(node1.getKey());
            TabTreeItem item2 = (TabTreeItem) nodeMap.get(node2.getKey());
            if (item1 == null) {
                item1 = (TabTreeItem) getParentItem(node1.getKey());
            }
            if (item2 == null) {
                item2 = (TabTreeItem) getParentItem(node2.getKey());
            }


            // When both extras are known country codes, localized names decide, e.g. extras "de"
            // and "fr" compare by their display names. Otherwise compareByDisplay is used, which
            // includes every case in English, where countryNames stays empty.
            if(countryNames.containsKey(item1.extra) && countryNames.containsKey(item2.extra)) {
                return ((String) countryNames.get(item1.extra)).compareTo((String) countryNames.get(item2.extra));
            }
            else {
                return item1.compareByDisplay(item2);
            }

        }
    };
    /**
     * Last non-empty filter text, lower-cased, and which filter made it: 0 for filterByCode, 1 for
     * filterByName. It stays null until the first non-empty filter, and an empty filter does not
     * clear it, so reapplyFilter keeps rerunning the previous search.
     */
    public String searchText;
    public int searchMode;

   /**
    * Orders items by alias, or by id when the alias is null, using case-sensitive
    * String.compareTo. onNodeChanged uses it to find where a moved group belongs among its
    * siblings.
    */
   public Comparator keyComparator = new Comparator() {
        private int compareKeys(TabTreeItem item1, TabTreeItem item2) {

            String key1 = item1.getAlias() != null ? item1.getAlias() : item1.getId();
            String key2 = item2.getAlias() != null ? item2.getAlias() : item2.getId();

            return key1.compareTo(key2);
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareKeys((TabTreeItem) object1, (TabTreeItem) object2);
        }
    };

    /**
     * Creates a com.veldefen.ui.quotelist.QuoteTreeAdapter for the supplied
     * context, TreeStateManager and viewTypeCount.
     *
     * @param context       the activity's context
     * @param treeStateMgr  the tree's TreeStateManager
     * @param viewTypeCount number of viewTypes to use for collection rows
     */
    public QuoteTreeAdapter(Activity context, TreeStateManager treeStateMgr,
                            List items, int viewTypeCount) {
        super(context, treeStateMgr, viewTypeCount, "-999L");

        // Labels must be read before buildItems, since every group key is built from them.
        allLabel = AbstractBaseApplication.resources.getString(StringRes.allGroupLabel);
        otherLabel = AbstractBaseApplication.resources.getString(StringRes.otherGroupLabel);
        // Builds the country name table once per adapter. Each country code is lower-cased with
        // Locale.US so keys do not depend on the device locale. The name comes from the app
        // locale, falling back to US English when that name is empty. Locales that share a country
        // code overwrite each other, so the last one wins.
        if (!AbstractBaseApplication.resources.getString(StringRes.languageCode).equalsIgnoreCase("en")) {
            Locale[] locales = Locale.getAvailableLocales();
            Locale appLocale = AppNavigation.locale;
            for (Locale locale : locales) {
                if (locale.getDisplayCountry(appLocale).length() > 0)
                    countryNames.put(locale.getCountry().toLowerCase(Locale.US),
                            locale.getDisplayCountry(appLocale));
                else countryNames.put(locale.getCountry().toLowerCase(Locale.US),
                        locale.getDisplayCountry(Locale.US));
            }

        }

        // Must exist before buildItems, because putItem registers every node through it.
        stateHelper = new TreeBuilder(treeStateMgr);

        // One map and one list per view type, with index equal to level.
        for (int index = 0; index < viewTypeCount; index++) {
            HashMap map = new HashMap();
            itemMaps.add(map);
            ArrayList list = new ArrayList();
            itemLists.add(list);
        }

        // Desaturate image
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(cm);

        // Order matters: the tree is built, the resulting selection is captured as savedOrder,
        // then the selection is cleared. reload repeats the same three steps.
        buildItems(items);
        refreshOrder();
        getTreeState().selectNode(null);

    }

    /**
     * Name filter. Callers lower-case v with Locale.ROOT, while aliases are lower-cased with the
     * default locale. Level-0 items whose alias contains v add both their alias and id, e.g. alias
     * "Europe" with id "EuropeParent" adds both strings. An empty v returns an empty set.
     */
    private Set collectMatches(CharSequence v) {
        ListIterator iterator;
        Set filtered = new HashSet();
        if (v.length() > 0) {
            List list = (List) itemLists.get(0);
            iterator = list.listIterator();

            while (iterator.hasNext()) {
                TabTreeItem item = (TabTreeItem) iterator.next();
                // Items with a null alias are skipped even if their id would match.
                if (item.getAlias() != null && item.getAlias().toLowerCase().contains(v)) {
                    filtered.add(item.getAlias() != null ? item.getAlias() : item.getId());
                    filtered.add(item.getId());
                }
            }

            // Only in hierarchical mode: level-1 items whose parent string contains v add their
            // alias, or their id when the alias is null, so children of a matching group are
            // included.
            if (itemLists.size() > 1) {
                List list2 = (List) itemLists.get(1);
                iterator = list2.listIterator();

                while (iterator.hasNext()) {
                    TabTreeItem item = (TabTreeItem) iterator.next();
                    if (item.parent != null && item.parent.toLowerCase().contains(v)) {
                        filtered.add(item.getAlias() != null ? item.getAlias() : item.getId());
                    }
                }
            }

        }

        return filtered;
    }

    /**
     * A single view type means a flat list; any other count builds the grouped hierarchy.
     */
    private void buildItems(List items) {
        if (viewTypeCount == 1)
            buildFlat(items);
        else
            buildHierarchy(items);
    }

    /**
     * Reruns the recorded search after the lists are rebuilt; any searchMode other than 0 or 1
     * does nothing.
     */
    private void reapplyFilter() {
        if (searchText == null)
            return;
        else {
            switch (searchMode) {
                case 0:
                    filterByCode(searchText);
                    break;
                case 1:
                    filterByName(searchText);
                    break;
            }
        }
    }

    /**
     * Resolves a row's text from the per-level map. Flat mode always reads map 0 whatever the
     * level, while hierarchical mode reads the map at the given level. An unknown key gives an
     * empty label, and the result is the alias or, if it is null, the id.
     */
    private String getLabel(String item, int level) {
        Object temp;
        String label = "";


        if (viewTypeCount == 1) {
            temp = ((HashMap) itemMaps.get(0)).get(item);
            if (temp == null)
                return label;

            label = ((TabTreeItem) temp).getAlias() == null ? ((TabTreeItem) temp).getId() : ((TabTreeItem) temp).getAlias();

            return label;
        } else {
            temp = ((HashMap) itemMaps.get(level)).get(item);
            if (temp == null)
                return label;

            label = ((TabTreeItem) temp).getAlias() == null ? ((TabTreeItem) temp).getId() : ((TabTreeItem) temp).getAlias();

            return label;
        }

    }

    /**
     * Returns -1 for null or a non-TabTreeItem. In hierarchical mode, items without a parent are
     * roots.
     */
    private int getLevel(Object o) {
        // The result is used directly as a level index by addItem and removeItem, so a -1 from a
        // null value would be out of range there.
        if (o == null || !(o instanceof TabTreeItem))
            return -1;
        else {
            int level;
            if (viewTypeCount == 1) {
                level = LEVEL_ROOT;
            } else {
                TabTreeItem item = (TabTreeItem) o;
                if (item.parent == null) {
                    level = LEVEL_ROOT;
                } else {
                    level = LEVEL_CHILD;
                }
            }
            return level;
        }
    }

    /**
     * Re-sorts every level list with CountryNameComparator after saved items are restored.
     */
    private void sortLists() {
        for (int index = 0; index < viewTypeCount; index++) {
            Collections.sort((List) itemLists.get(index), new CountryNameComparator());
        }
    }

    /**
     * For each saved entry whose key is no longer expanded in the tree state, removes that item
     * from the map and list of its level, so collapsed nodes drop out of the level storage.
     */
    @Override
    public void onStateSaved(HashMap nodesExpanded) {
        Iterator iterator = nodesExpanded.keySet().iterator();
        Object key;
        Object value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = nodesExpanded.get(key);

            if (!getTreeState().isNodeExpanded((String) key)) {
                removeItem(value, key, getLevel(value));
            }
        }
    }

    /**
     * Reuses the inflated row: it applies the default theme, then sets the text from getLabel
     * using the node id and level, the app text colour, and the icon.
     */
    @Override
    public View updateView(View row, TreeNodeInfo info) {
        ViewGroup vg = (ViewGroup) row;
        TextView label = (TextView) vg
                .findViewById(ViewIds.itemLabel);

        ViewStyles.applyDefaultTheme(label);
        label.setText(getLabel((String) info.getId(), info.getLevel()));
        label.setTextColor(AppNavigation.getAppState().getTextColor());
        applyIcon(info, label);
        return (vg);
    }

    /**
     * Puts the item into both the map and the list of the given level. A repeated key overwrites
     * the map entry but adds a second list entry.
     */
    public void addItem(Object item, Object key, int level) {
        ((HashMap) itemMaps.get(level)).put(key, item);
        ((List) itemLists.get(level)).add(item);
    }

    /**
     * Registers the key under parentKey, or at the given level when there is no parent, and then
     * records the item in the supplied map. It does not touch the lists, so callers add the item
     * to them themselves.
     */
    public final void putItem(Map map, String parentKey, String key, TabTreeItem item, int level) {
        if (parentKey != null) {
            stateHelper.addChild(parentKey, key);
        } else {
            stateHelper.addNodeAtLevel(key, level);
        }
        map.put(key, item);
    }

    /**
     * Code filter. It searches list 0 in flat mode and list 1 otherwise, and matches only items
     * that have both a parent and an alias containing v. A match adds the alias, the parent, the
     * parent's group key and the id, e.g. alias "abc" under parent "Asia" adds "abc", "Asia",
     * "AsiaParent" and the item id, so both the item and its group stay open.
     */
    public final Set collectAltMatches(CharSequence v) {
        Set filtered = new HashSet();
        if (v.length() > 0) {
            List list;
            if (itemLists.size() == 1) {
                list = (List) itemLists.get(0);
            } else {
                list = (List) itemLists.get(1);
            }

            ListIterator iterator = list.listIterator();

            while (iterator.hasNext()) {
                TabTreeItem item = (TabTreeItem) iterator.next();
                if (item.parent != null && item.getAlias() != null && item.getAlias().toLowerCase().contains(v)) {
                    filtered.add(item.getAlias());
                    filtered.add(item.parent);
                    filtered.add(item.parent + "Parent");
                    filtered.add(item.getId());
                }
            }
        }

        return filtered;
    }

    /**
     * Returns a freshly built group descriptor for the node's item, not the stored item itself. It
     * returns null when nodeMap is unset or has no entry for the key.
     */
    public final TabTreeItem findItem(InMemoryTreeNode node) {
        if (nodeMap == null)
            return null;

        TabTreeItem item = (TabTreeItem) nodeMap.get(node.getKey());
        if (item == null)
            return null;

        TabTreeItem newInstrument = createGroupNode(item);

        return newInstrument;
    }

    /**
     * Calls super.expandNode because this class's expandNode routes back here, and calling it
     * would recurse. Without a list view it stops after expanding. indexOf gives -1 for a node
     * that is not visible, so the scroll target is then position 2; otherwise it is three rows
     * past the node.
     */
    public void scrollTo(String id) {
        super.expandNode(id);

        int index;

        InMemoryTreeStateManager treeState = (InMemoryTreeStateManager) getTreeState();
        if (treeState.lv == null)
            return;

        List list = treeState.getVisibleNodes();
        index = list.indexOf(id);
        treeState.lv.smoothScrollToPosition(index + 3);
    }

    /**
     * An empty query collapses everything by setting an empty expanded set. Otherwise it records
     * the query as name mode and expands every match plus the root key, so the root remains open.
     */
    public void filterByName(CharSequence v) {
        if (v.length() == 0) {
            Set set = new HashSet();
            getTreeState().setExpandedNodes(set);
        } else {
            String activeFilter = v.toString().toLowerCase(Locale.ROOT);
            searchText = activeFilter.toString();
            searchMode = 1;
            Set filtered = collectMatches(activeFilter);
            filtered.add((String) getRootItem());
            getTreeState().setExpandedNodes(filtered);
        }

    }

    /**
     * Same as filterByName but matches by code through collectAltMatches and records mode 0.
     */
    public void filterByCode(CharSequence v) {
        if (v.length() == 0) {
            Set set = new HashSet();
            getTreeState().setExpandedNodes(set);
        } else {
            String activeFilter = v.toString().toLowerCase(Locale.ROOT);
            searchText = activeFilter.toString();
            searchMode = 0;
            Set filtered = collectAltMatches(activeFilter);
            filtered.add((String) getRootItem());
            getTreeState().setExpandedNodes(filtered);
        }

    }

    /**
     * Mark items in tree as selected...used in combination with above filters
     */
    public void applyNameFilter(CharSequence v) {
        // Selects matches instead of expanding them and records no search state, so reapplyFilter
        // does not repeat it. Empty input selects nothing.
        String activeFilter = v.toString().toLowerCase(Locale.ROOT);
        Set s = collectMatches(activeFilter);

        getTreeState().setSelectedNodes(s);
    }

    public void applyCodeFilter(CharSequence v) {
        String activeFilter = v.toString().toLowerCase(Locale.ROOT);
        Set s = collectAltMatches(activeFilter);

        getTreeState().setSelectedNodes(s);
    }

    /**
     * Handles a node moved in the editor. It copies the item so the parent rewrite does not alter
     * the stored instance, targets the item's own group key if it has a parent, and uses a null
     * parent when that group is not expanded. It then picks a neighbour: beforeKey leads to
     * moveNode and afterKey to insertNode, both acting on the root key. It sets selecting so the
     * next isCurrentSelected call completes the move.
     */
    @Override
    public void onNodeChanged(InMemoryTreeNode newNode, Object item) {
        InMemoryTreeStateManager stateMgr = (InMemoryTreeStateManager) getTreeState();
        if (stateMgr.isNodeExpanded((String) getRootItem())) {
            clearSelection();
        }
        selecting = true;

        item = ((TabTreeItem) item).copy();
        String newParent = (String) newNode.getParentKey();
        // The suffix test uses contains, so a parent that already holds "Parent" anywhere is left
        // as is; otherwise "Asia" becomes "AsiaParent".
        if (((TabTreeItem) item).parent != null) {
            if (!((TabTreeItem) item).parent.contains("Parent"))
                ((TabTreeItem) item).parent = ((TabTreeItem) item).parent + "Parent";
            newParent = ((TabTreeItem) item).parent;
        }

        if (!stateMgr.isNodeExpanded(newParent)) {
            newParent = null;
        }

        String itemKey;
        InMemoryTreeNode node = stateMgr.getTreeNode(newParent);
        List children = node.getChildKeys();

        String beforeKey = null, afterKey = null;

        // With an extra set, or with no children, it scans siblings in order. The first sibling
        // from a different group whose id sorts after the item's parent becomes beforeKey and
        // stops the scan. Otherwise afterKey ends as the last sibling whose display name sorts
        // after the item's. With no children both stay null and insertNode gets a null afterKey.
        if (((TabTreeItem) item).extra != null || children.isEmpty()) {
            TabTreeItem child;
            for (Iterator it = children.iterator(); it.hasNext(); ) {
                itemKey = (String) it.next();
                child = (TabTreeItem) getParentItem(itemKey);
                if (((TabTreeItem) item).parent != null && !((TabTreeItem) item).parent.equals(child.parent)
                        && ((TabTreeItem) item).parent.compareTo(child.getId()) < 0) {
                    beforeKey = itemKey;
                    break;
                }

                String name1 = ((TabTreeItem) item).getAlias() == null ? ((TabTreeItem) item).getId() : ((TabTreeItem) item).getAlias();
                String name2 = child.getAlias() == null ? child.getId() : child.getAlias();

                if (name1.compareTo(name2) < 0) {
                    afterKey = itemKey;
                }
            }
        } else {
            // Otherwise only siblings with no extra and no flag entry are ranked. The item's group
            // descriptor is added to them and sorted by keyComparator, and its index is then used
            // to pick from the full children list. That index is used only when it is above 0 and
            // below the child count; otherwise the first child is used. This branch runs only with
            // a non-empty children list, so get(0) has an element.
            List childs = new ArrayList();
            TabTreeItem child;
            TabTreeItem group;
            for (Iterator it = children.iterator(); it.hasNext(); ) {
                itemKey = (String) it.next();
                child = (TabTreeItem) getParentItem(itemKey);
                if (child.extra == null && !countryFlags.containsKey(child.getId())) {
                    childs.add(child);
                }
            }

            if (childs.isEmpty()) {
                beforeKey = (String) children.get(0);
            } else {
                group = createGroupNode((TabTreeItem) item);
                childs.add(group);
                Collections.sort(childs, keyComparator);
                int i = childs.indexOf(group);

                if (i > 0 && i < children.size())
                    beforeKey = (String) children.get(i);
                else
                    beforeKey = (String) children.get(0);


            }
        }

        if (beforeKey != null)
            stateMgr.moveNode(newParent, (String) getRootItem(), beforeKey);
        else stateMgr.insertNode(newParent, (String) getRootItem(), afterKey);
    }

    /**
     * True when the current selection differs from savedOrder in size or in any element, compared
     * position by position ignoring case.
     */
    public boolean hasOrderChanged() {
        List updated = ((InMemoryTreeStateManager) getTreeState()).getSelectedNodes();
        String nodeA, nodeB;

        if (savedOrder.size() != updated.size())
            return true;

        int index = 0;
        for (Iterator it = savedOrder.iterator(); it.hasNext(); index++) {
            nodeA = (String) it.next();
            nodeB = (String) updated.get(index);
            if (!nodeA.equalsIgnoreCase(nodeB))
                return true;
        }
        return false;
    }

    /**
     * Receives the node-to-item map that findItem, nodeComparator and isCurrentSelected depend on.
     */
    @Override
    public void applyState(HashMap nodes) {
        this.nodeMap = nodes;
    }

    /**
     * Groups items using the workspace configuration. Map 0 and list 0 hold group nodes keyed
     * label + "Parent". Map 1 holds items, while list 1 receives both groups and items. Dummy
     * markets are skipped. Items with no workspace entry or no resolvable parent go under the All
     * group or are deferred. The others get a group from their parent, Other for deletable
     * entries, All, or a market group named by getName3. Later matching rules in that sequence
     * override earlier ones.
     */
    public final void buildHierarchy(List items) {
        String id;

        Map treeMap = (Map) itemMaps.get(0);
        Map listMap = (Map) itemMaps.get(1);
        List treeList = (List) itemLists.get(1);
        List siblings = (List) itemLists.get(0);

        List deferredOrphans = new ArrayList();

        WorkspaceModel studyTree = AppEnvironment2.getInstance().getNetworkConfig();
        WorkspaceDTO item, parentItem;

        Iterator it = items.iterator();
        TabTreeItem child;
        TabTreeItem group;
        while (it.hasNext()) {
            group = null;
            child = (TabTreeItem) it.next();
            id = child.getAlias() != null ? child.getAlias() : child.getId();

            item = studyTree.findStudy(child.getId());
            if (item != null && item.isDummyMarket()) {
                continue;
            }
            if (item != null && item.getParent() != null) {
                parentItem = studyTree.findStudy(item.getParent());
            } else {
                parentItem = null;
            }

            //generate missing parent links if necessary
            if (item == null || parentItem == null) {
                // Taken together the conditions create the All group only for a child with neither
                // parent nor extra, and only once.
                if ((child.parent == null || treeMap.containsKey(child.parent + "Parent")) &&
                        child.extra == null && child.parent == null &&
                        !treeMap.containsKey(allLabel + "Parent")) {
                    group = new TabTreeItem(allLabel, allLabel + "Parent");
                    putItem(treeMap, null, allLabel + "Parent", group, 0);
                    treeList.add(group);
                    siblings.add(group);
                }
                if (!listMap.containsKey(child.getId())) {
                    // Children with an extra or a parent are deferred until all regular groups
                    // exist. The parent gets its "Parent" suffix now, so createGroupNode later
                    // keeps it as the group id without adding the suffix again.
                    if (child.extra != null || child.parent != null) {
                        if (child.parent != null)
                            child.parent = child.parent + "Parent";
                        deferredOrphans.add(child);
                    } else {
                        // Anything else goes straight under the All group at level 1.
                        child.parent = allLabel + "Parent";
                        putItem(listMap, child.parent, id, child, 1);
                        treeList.add(child);
                    }
                }
                continue;
            }

            String parentId, parentName;

            //create default parent node
            parentId = allLabel;
            boolean isRoot;
            if (item.getParent() != null) {
                parentName = item.getParent() + "Parent";
                parentId = item.getParent();
                isRoot = true;

                if (!treeMap.containsKey(parentName)) {
                    String pid = parentId;
                    // A new group takes the localized country name when the child's extra is a
                    // known code; its key still uses the raw parent id.
                    if (countryNames.containsKey(child.extra)) {
                        pid = (String) countryNames.get(child.extra);
                    }
                    group = new TabTreeItem(pid, parentName);
                    putItem(treeMap, null, parentName, group, 0);
                    treeList.add(group);
                    siblings.add(group);
                }
            } else {
                parentName = null;
                isRoot = false;
            }

            // Deletable entries are moved into the shared Other group, overriding the parent group
            // chosen above.
            if (item.isDeletable()) {
                parentName = otherLabel + "Parent";
                parentId = otherLabel;
                isRoot = true;

                if (!treeMap.containsKey(parentName)) {
                    group = new TabTreeItem(parentId, parentName);
                    putItem(treeMap, null, parentName, group, 0);
                    treeList.add(group);
                    siblings.add(group);
                }
            }

            if (item.getParent() == null && !item.isDeletable() && !item.isMarket()) {
                parentName = allLabel + "Parent";
                parentId = allLabel;
                isRoot = true;

                if (!treeMap.containsKey(parentName)) {
                    group = new TabTreeItem(parentId, parentName);
                    putItem(treeMap, null, parentName, group, 0);
                    treeList.add(group);
                    siblings.add(group);
                }
            }

            // Non-deletable markets get a group keyed by getName3 and displayed by the alias or,
            // failing that, getName3; isRoot keeps its earlier value.
            if (item.isMarket() && !item.isDeletable()) {
                parentName = item.getName3() + "Parent";
                parentId = item.getAlias() == null ? item.getName3() : item.getAlias();

                if (!treeMap.containsKey(parentName)) {
                    String pid = parentId;
                    if (countryNames.containsKey(child.extra)) {
                        pid = (String) countryNames.get(child.extra);
                    }
                    group = new TabTreeItem(pid, parentName);
                    putItem(treeMap, null, parentName, group, 0);
                    treeList.add(group);
                    siblings.add(group);
                }
            }

            // group is non-null only when this iteration created one, so only a newly made group
            // receives the ISO code.
            if (group != null)
                group.extra = item.getIsoCode();

            // A child already placed by id is not added again. Its parent is set to the display
            // id, not the suffixed key, and the suffix is re-added later where needed.
            if (!listMap.containsKey(child.getId())) {
                if (!item.isDummyMarket()) {
                    child.parent = parentId;
                    putItem(listMap, parentName, child.getId(), child, isRoot ? LEVEL_ROOT : LEVEL_CHILD);
                    treeList.add(child);
                }
            }
        }

        InMemoryTreeStateManager manager = (InMemoryTreeStateManager) getTreeState();
        // Top-level nodes as read before the deferred orphans are moved, so orphan groups are
        // placed before the first of them.
        List roots = manager.getChildren(null);

        // Sorts orphans in descending order of parentKey, then parent, then alias or id. Each one
        // is then prepended at index 0, so the lists end up in ascending order.
        Collections.sort(deferredOrphans, new Comparator() {
            public int compareDeferred(TabTreeItem item1, TabTreeItem item2) {
                String key1 = item1.parentKey == null ? item1.parent : item1.parentKey;
                String key2 = item2.parentKey == null ? item2.parent : item2.parentKey;

                if (key1 == null)
                    key1 = item1.getAlias() != null ? item1.getAlias() : item1.getId();
                if (key2 == null)
                    key2 = item2.getAlias() != null ? item2.getAlias() : item2.getId();

                return key2.compareTo(key1);
            }

            @Override
            public int compare(Object object1, Object object2) {
                return compareDeferred((TabTreeItem) object1, (TabTreeItem) object2);
            }
        });

        //create missing parent links for items with name -> id pair reference in items
        for (Iterator iterator = deferredOrphans.iterator(); iterator.hasNext(); ) {
            child = (TabTreeItem) iterator.next();
            // Builds the orphan's group. If the group is new it is moved to the top level ahead of
            // the first root, prepended to both lists, and stored in map 0 directly without
            // passing through putItem.
            TabTreeItem entry = createGroupNode(child);

            if (!treeMap.containsKey(entry.getId())) {
                manager.moveNode(null, entry.getId(), roots.size() == 0 ? null : (String) roots.get(0));
                treeList.add(0, entry);
                siblings.add(0, entry);
                treeMap.put(entry.getId(), entry);
            }

            if (!listMap.containsKey(child.getId())) {
                // Moves the orphan under its group and prepends it to list 1 unless its id is
                // already placed.
                manager.moveNode(entry.getId(), child.getId(), null);
                treeList.add(0, child);
                listMap.put(child.getId(), child);
            }
        }
    }

    /**
     * Works out which group an item belongs to and returns a new descriptor with the display name
     * as alias, the "Parent" key as id, and an extra; it does not change the tree. Without a
     * workspace entry or resolvable parent, it uses the All group, or a group built from
     * item.parent with the suffix added once. Otherwise later rules override earlier ones, e.g. a
     * non-deletable item whose parent is "P" gets id "PParent" and alias "P", or the localized
     * country name of P's ISO code.
     */
    public final TabTreeItem createGroupNode(TabTreeItem item) {
        TabTreeItem group = new TabTreeItem(allLabel);

        String parentId, parentName;
        WorkspaceDTO sitem, studyChild, parentItem;
        WorkspaceModel workspace = AppEnvironment2.getInstance().getNetworkConfig();
        sitem = workspace.findStudy(item.getId());
        if (sitem != null && sitem.getParent() != null) {
            parentItem = workspace.findStudy(sitem.getParent());
        } else {
            parentItem = null;
        }

        if (sitem == null || parentItem == null) {
            if (item.parent == null) {
                group.setAlias(allLabel);
                group.setId(allLabel + "Parent");
            } else {
                group.setAlias(item.parentKey != null ? item.parentKey : item.parent);
                group.setId(item.parent.contains("Parent") ? item.parent : item.parent + "Parent");
            }
            if (item.extra != null) {
                group.extra = item.extra;
            }

            return group;
        }

        parentName = allLabel + "Parent";
        parentId = item.getId();
        // Deletable entries map to Other; the early setId is replaced by the final
        // setId(parentName).
        if (sitem.isDeletable()) {
            parentName = otherLabel + "Parent";
            parentId = otherLabel;
            group.setId(parentId);
        }

        if (sitem.getParent() == null && !sitem.isDeletable() && !sitem.isMarket()) {
            parentName = allLabel + "Parent";
            parentId = allLabel;
        }

        // A workspace parent other than the Other label takes precedence over the defaults above.
        if (sitem.getParent() != null && !sitem.getParent().equals(otherLabel)) {
            parentName = sitem.getParent() + "Parent";
            parentId = sitem.getParent();

            studyChild = AppEnvironment2.getInstance().getNetworkConfig().findStudy(sitem.getParent());
            if (countryNames.containsKey(studyChild.getIsoCode())) {
                parentId = (String) countryNames.get(studyChild.getIsoCode());
            }
        }

        // Markets without a parent get the getName3 group, as in buildHierarchy.
        if (sitem.isMarket() && sitem.getParent() == null && !sitem.isDeletable()) {
            parentName = sitem.getName3() + "Parent";
            parentId = sitem.getAlias() == null ? sitem.getName3() : sitem.getAlias();

            studyChild = AppEnvironment2.getInstance().getNetworkConfig().findStudy(sitem.getParent());
            if (countryNames.containsKey(studyChild.getIsoCode())) {
                parentId = (String) countryNames.get(studyChild.getIsoCode());
            }
        }

        group.setAlias(parentId);
        group.setId(parentName);
        group.extra = sitem.getIsoCode();
        return group;
    }

    /**
     * Adds every item at level 0 keyed by id. Items without a parent are assigned the All group
     * key as parent and the All label as parentKey.
     */
    public final void buildFlat(List items) {
        String itemKey;
        Map treeMap = (Map) itemMaps.get(0);
        List treeList = (List) itemLists.get(0);
        Iterator it = items.iterator();
        TabTreeItem item;
        while (it.hasNext()) {
            item = ((TabTreeItem) it.next());

            if (item.parent == null) {
                item.parent = allLabel + "Parent";
                item.parentKey = allLabel;
            }


            itemKey = item.getId();
            putItem(treeMap, null, itemKey, item, 0);
            treeList.add(item);
        }
    }

    /**
     * nodeMap is dropped before the base notification so that findItem returns null until
     * applyState supplies a new map.
     */
    @Override
    public void onChanged() {
        nodeMap = null;
        super.onChanged();
    }

    /**
     * Replaces the snapshot used by hasOrderChanged.
     */
    public void refreshOrder() {
        savedOrder = ((InMemoryTreeStateManager) getTreeState()).getSelectedNodes();
    }

    /**
     * Resolves the row to its node key and the key's parent value, then unselects the key. When
     * the parent node is left with no children it is removed and unselected, so no empty group
     * stays behind.
     */
    @Override
    public void removeItemAt(int position) {
        String child = (String) getItemAt(position);
        InMemoryTreeStateManager stateMgr = (InMemoryTreeStateManager) getTreeState();
        String parent = (String) stateMgr.getNodeValue(child);
        stateMgr.addNode(child);
        stateMgr.unselectNode(child);

        if (parent != null) {
            InMemoryTreeNode node = stateMgr.getTreeNode(parent);
            if (node != null && node.getChildCount() == 0) {
                removeEmptyNode(node);
                stateMgr.unselectNode(parent);
            }
        }
    }

    /**
     * Mirrors the constructor: it resets the helper and replaces the level maps and lists with new
     * ones rather than clearing them. It then rebuilds, re-snapshots the order, clears the
     * selection, and notifies observers last so views see the finished data.
     */
    public void reload(List items) {
        stateHelper.reset();

        itemMaps = new ArrayList();
        itemLists = new ArrayList();
        for (int index = 0; index < viewTypeCount; index++) {
            HashMap map = new HashMap();
            itemMaps.add(map);
            ArrayList list = new ArrayList();
            itemLists.add(list);
        }

        buildItems(items);
        refreshOrder();
        getTreeState().selectNode(null);

        notifyDataSetChanged();
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Finishes the move started by onNodeChanged and returns false unless selecting is set. It
     * reads the selected node, so one must be selected at that point. In flat mode with a
     * top-level or expanded parent, it lifts the node's children to the top level, or else tests
     * descent from the root. In grouped mode it places the node's group descriptor. On paths that
     * complete, the listener's onComplete is called.
     */
    @Override
    public boolean isCurrentSelected() {
        if (!selecting) {
            return false;
        }

        InMemoryTreeStateManager treeState = (InMemoryTreeStateManager) getTreeState();
        String rootKey = (String) getRootItem();
        InMemoryTreeNode node = treeState.getSelectedNode();

        // The selected node counts as a parent only when nodeMap is present and the node is
        // expanded; only then are its children re-sorted with nodeComparator.
        boolean isParent = nodeMap != null && treeState.isNodeExpanded((String) node.getKey());

        String parentKey = (String) node.getParentKey();
        boolean inserted;
        if (viewTypeCount == 1 && (parentKey == null || treeState.isNodeExpanded(parentKey))) {
            // Each child is reset to state 0, detached, and reinserted at the top level against
            // the root key, and the result is then counted as inserted.
            if (node.getKey() != null && node.getChildCount() > 0) {
                List list = node.getChildren();
                Iterator i = list.iterator();
                InMemoryTreeNode item;
                while (i.hasNext()) {
                    item = (InMemoryTreeNode) i.next();
                    item.setState(0);
                    item.setParent(null);
                    treeState.insertNode(null, (String) item.getKey(), rootKey);
                }
                inserted = true;
            } else {
                inserted = treeState.isDescendantOf((String) treeState.getNodeValue(rootKey), rootKey);
            }

            //selected parent node
            if (!isParent) {
                if (listener != null && inserted)
                    listener.onComplete();
                return inserted;
            } else {
                InMemoryTreeNode newParent = treeState.getTreeNode((String) node.getKey());
                List list = newParent.getChildren();
                Collections.sort(list, nodeComparator);
                newParent.setChildren(list);

                treeState.refreshView();
                if (listener != null)
                    listener.onComplete();
                return inserted;
            }

        } else {
            // findItem returns null without nodeMap, and then neither a move nor the listener call
            // happens.
            TabTreeItem item = findItem(node);
            if (item == null) {
                return false;
            }

            if (viewTypeCount > 1) {
                // Moves the group into the tree and records it at level 0.
                // NodeAlreadyInTreeException is ignored, so an existing group is reused and the
                // recording step is skipped.
                try {
                    treeState.moveNode((String) treeState.getNodeValue(rootKey), item.getId(), rootKey);
                    addItem(item, item.getId(), 0);
                } catch (NodeAlreadyInTreeException nodeAlreadyInTreeException) {
                }

                node.setState(1);
                inserted = treeState.isDescendantOf(item.getId(), null);
                // A group that did not end up in the tree is collapsed.
                if (!inserted) {
                    treeState.collapseNode(item.getId());
                }
            } else {
                node.setState(0);
                inserted = treeState.isDescendantOf(null, rootKey);
            }
        }

        if (listener != null)
            listener.onComplete();

        return inserted;
    }

    /**
     * Reverse of addItem. List.remove(Object) removes only the first entry that equals the item.
     */
    public void removeItem(Object item, Object key, int level) {
        ((HashMap) itemMaps.get(level)).remove(key);
        ((List) itemLists.get(level)).remove(item);
    }

    /**
     * Expanding a node also scrolls to it, through scrollTo.
     */
    @Override
    public void expandNode(Object obj) {
        scrollTo((String) obj);
    }

    public void setListener(AbstractEditActivity.Callback listener) {
        this.listener = listener;
    }

    /**
     * Returns the node and its direct children mapped to their items. When triggerListener is set,
     * children that are not expanded are also removed from the level storage at depth + 1, which
     * must be a valid level index.
     */
    @Override
    public HashMap buildState(InMemoryTreeNode node, boolean triggerListener) {
        String nodeKey = (String) node.getKey();

        HashMap items = new HashMap();
        Object value = getParentItem(nodeKey);
        items.put(nodeKey, value);

        List children = node.getChildKeys();
        Iterator it = children.iterator();
        String pair, key;
        while (it.hasNext()) {
            key = (String) it.next();
            pair = key;
            value = getParentItem(pair);
            items.put(pair, value);
            if (triggerListener && !getTreeState().isNodeExpanded(pair)) {
                removeItem(value, pair, node.getDepth() + 1);
            }
        }

        return items;
    }

    /**
     * Resolves an icon resource id by trying sources in order, and the first non-zero one wins.
     * The first source is a tab drawable named from the key, e.g. key "Top Movers" looks up
     * "ic_tab_top_movers_light". Next come a country flag, a drawable named after the lower-cased
     * key for non-deletable workspace entries, and the item's position value. Then come fixed list
     * or board icons for deletable or customizable entries, and finally the default tab icon.
     */
    public void applyIcon(TreeNodeInfo node, TextView pair) {
        String key = (String) node.getId();
        int icon = AbstractBaseApplication.resources.getIdentifier("ic_tab_" + key.toLowerCase().replaceAll(" ", "_") + "_light", "drawable",
                AbstractBaseApplication.appContext.getPackageName());

        TabTreeItem temp;
        WorkspaceDTO item;

        // Keys that start with a digit never use a name-based drawable; charAt(0) also requires a
        // non-empty key.
        if (Character.isDigit(key.charAt(0)))
            icon = 0;

        if (icon == 0 && countryFlags.containsKey(key)) {
            // In hierarchical mode, root rows use the flag name as given and all other rows use
            // the "ic_flag_" form.
            if (viewTypeCount != 1 && node.getLevel() < 1)
                icon = AbstractBaseApplication.resources.getIdentifier((String) countryFlags.get(key), "drawable",
                        AbstractBaseApplication.appContext.getPackageName());
            else
                icon = AbstractBaseApplication.resources.getIdentifier("ic_flag_" + (String) countryFlags.get(key), "drawable",
                        AbstractBaseApplication.appContext.getPackageName());
        } else if (icon == 0 && !Character.isDigit(key.charAt(0))) {

            item = AppEnvironment2.getInstance().getNetworkConfig().findStudy(key);
            if (item != null && !item.isDeletable()) {
                icon = AbstractBaseApplication.resources.getIdentifier(key.toLowerCase(Locale.US),
                        "drawable", AbstractBaseApplication.appContext.getPackageName());
            }
        }

        if (icon == 0) {
            temp = (TabTreeItem) getParentItem(key);
            icon = temp.getPosition();
        }

        if (icon == 0) {
            item = AppEnvironment2.getInstance().getNetworkConfig().findStudy(key);
            if (item != null && item.isDeletable()) {
                icon = EditableTabActivity.getTabIconDrawableId("My List");
            } else if (item != null && item.isCustomizable()) {
                icon = EditableTabActivity.getFlagDrawableId("ic_tab_my_tradeboard_light");
            }
        }

        if (icon == 0)
            icon = ResourceIds2.defaultTabIcon;

        // Spacing between icon and text is 2dp at the device density.
        pair.setCompoundDrawablePadding((int) (2.0f * AbstractBaseApplication.density));
        if (icon != 0) {
            Drawable d;
            // Flat rows and child rows get a 28dp tinted icon with 5dp left padding. Ids marked
            // TRUE in flagIconIds are tinted with the theme highlight colour and others with the
            // theme icon colour. The tinted drawable is cached per id, so later rows reuse the
            // colour chosen on first use.
            if (viewTypeCount == 1 || node.getLevel() >= 1) {
                pair.setPadding((int) (5.0f * AbstractBaseApplication.density), 0, 0, 0);
                if (tintedDrawableCache.containsKey(icon)) {
                    d = (Drawable) tintedDrawableCache.get(icon);
                } else {
                    HashMap flagIcons = EditableTabActivity.flagIconIds;
                    if (flagIcons != null && flagIcons.get(icon) == Boolean.TRUE)
                        d = DrawableUtils.createTintedDrawable(icon,
                                AppNavigation.getAppState().getTheme().getHighlightColorValue());
                    else
                        d = DrawableUtils.createTintedDrawable(icon,
                                AppNavigation.getAppState().getTheme().getIconColor());

                    tintedDrawableCache.put(icon, d);
                }

                d.mutate();
                d.setBounds(0, 0, (int) (AbstractBaseApplication.density * 28),
                        (int) (AbstractBaseApplication.density * 28));
                pair.setCompoundDrawables(d, null, null, null);

            } else {
                // Root rows in hierarchical mode have no padding and an untinted drawable at its
                // intrinsic size, mutated once before it is cached.
                pair.setPadding(0, 0, 0, 0);
                if (drawableCache.containsKey(icon)) {
                    d = (Drawable) drawableCache.get(icon);
                } else {
                    d = AbstractBaseApplication.resources.getDrawable(icon);
                    d.mutate();
                    drawableCache.put(icon, d);
                }
                pair.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
        }
    }

    /**
     * Level 0 uses the primary colour, level 1 the secondary colour, and any deeper level keeps
     * the panel colour.
     */
    @Override
    public int getNodeColor(TreeNodeInfo node) {
        int color = AppNavigation.getAppState().getPanelColor();
        switch (node.getLevel()) {
            case LEVEL_ROOT:
                color = AppNavigation.getAppState().getPrimaryColor();
                break;
            case LEVEL_CHILD:
                color = AppNavigation.getAppState().getSecondaryColor();
                break;
            default:
                break;
        }

        return color;
    }

    @Override
    public Drawable getIconOrDefault(Drawable drawable) {
        if (drawable == null)
            return null;

        return drawable;

    }

    /**
     * Searches the level maps in order and returns the first hit, so a key present at level 0
     * shadows the same key at level 1. It returns null when no level has the key.
     */
    @Override
    public Object getParentItem(Object key) {
        Object item = null;
        for (int index = 0; index < viewTypeCount; index++) {
            item = ((HashMap) itemMaps.get(index)).get(key);
            if (item != null) {
                break;
            }
        }

        return item;
    }

    /**
     * Inflates a row without a parent view and fills it through updateView.
     */
    @Override
    public View createContentView(TreeNodeInfo node) {
        return updateView((ViewGroup) getActivity().getLayoutInflater()
                .inflate(
                        ResourceIds4.treeRowLayout, null),
                node);
    }

    /**
     * Re-adds saved items to the level storage. In hierarchical mode it first makes sure the
     * item's group is present at level 0, adding a descriptor from createGroupNode when the item
     * has no parent or its parent is not in map 0. Every item's parent is then replaced with its
     * group key, and the item is added at level 0 in flat mode or at the level getLevel derives
     * from that new parent. Finally the lists are sorted and the last search is rerun.
     */
    @Override
    public void onStateRestored(HashMap items) {
        Object key, value;
        String groupKey;

        Map tempMap = (Map) itemMaps.get(0);
        TabTreeItem instr, parent;
        Iterator it = items.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            value = items.get(key);

            if (viewTypeCount > 1) {
                instr = ((TabTreeItem) value);

                if (instr.parent == null ||
                        !tempMap.containsKey(instr.parent)) {
                    parent = createGroupNode(instr);
                    addItem(parent, parent.getId(), 0);
                    groupKey = parent.getId();
                } else {

                    if (instr.parent != null && !tempMap.containsKey(instr.parent)) {
                        parent = new TabTreeItem(instr.parent);
                        groupKey = parent.getId();
                        addItem(parent, parent.getId(), 0);
                    }

                }
            }

            instr = ((TabTreeItem) value);

            parent = createGroupNode(instr);
            groupKey = parent.getId();
            instr.parent = groupKey;
            if (viewTypeCount == 1) {
                addItem(value, key, 0);
            } else {
                addItem(value, key, getLevel(value));
            }
        }

        sortLists();

        reapplyFilter();
    }

    //name comparator for instruments
    public static Comparator ITEM_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object object1, Object object2) {
            int result = 0;

            // A non-TabTreeItem first argument compares equal to anything.
            if (object1 instanceof TabTreeItem) {
                result = ((TabTreeItem) object1).compareByDisplay((TabTreeItem) object2);
            }

            return result;
        }

    };
}
