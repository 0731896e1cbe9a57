/*
 * Presents instrument holders as a tree of up to two levels, with sector headers at level 0 and
 * instruments at level 1, or every instrument at level 0 when the data is flat. Each level has a
 * key-to-holder map and an ordered list, filled by populate and kept in step by addToLevel and
 * removeFromLevel as the superclass saves and restores node state. Text filters expand or select
 * the nodes whose name, sector or description contains the text, and the last filter is replayed
 * after a restore. Selection moves rebuild headers through the quotes snapshot and report to the
 * listener, and hasChanges compares the selection with the order recorded by saveState.
 */
package com.veldefen.ui.quotelist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.NodeAlreadyInTreeException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AppNavigation;
import unnamed.InstrumentHolder;
import unnamed.ResourceIds4;
import unnamed.StringUtils3;
import unnamed.TreeBuilder;
import unnamed.TreeChartAdapter;
import unnamed.TreeNodeInfo;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class QuoteListAdapter extends TreeChartAdapter {

	/**
	 * Sorts holders by sector and then by key; the cast of rhs assumes that both sides are holders
	 * once lhs is one. For example, a null sector sorts before "Energy", and two "Tech" items with
	 * keys "AAA" and "BBB" sort by key.
	 */
	public static final Comparator ITEM_COMPARATOR = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			if (lhs instanceof InstrumentHolder) {
				InstrumentHolder lhsHolder = (InstrumentHolder) lhs;
				InstrumentHolder rhsHolder = (InstrumentHolder) rhs;

				String sector1 = lhsHolder.getInstrument() != null ? lhsHolder.getInstrument().getSector() : null;
				String sector2 = rhsHolder.getInstrument() != null ? rhsHolder.getInstrument().getSector() : null;

				if (sector1 != null && sector2 != null) {
					// Items sort by sector first and then by key.
					int bySector = sector1.compareTo(sector2);
					if (bySector != 0) return bySector;
				} else if (sector1 != null || sector2 != null) {
					// Items without a sector sort before items with one.
					return sector1 == null ? -1 : 1;
				}

				// This is used when the sectors are equal or both missing. Objects that
				// are not InstrumentHolder compare as equal.
				return lhsHolder.getKey().compareTo(rhsHolder.getKey());
			}

			return 0;
		}
	};
	public final int rootLevel = 0;
	public final int maxLevel = 1;

	/**
	 * Index i holds the key-to-holder map for level i, and the same index in levelLists holds that
	 * level's holders in display order; the two must change together.
	 */
	public final List levelMaps = new ArrayList();
	public final List levelLists = new ArrayList();

	/**
	 * Last filter text, already lowercased, or null when no filter is active; filterState tells
	 * applyPendingFilter which filter produced it.
	 */
	public String filterText;
	public int filterState;
	public boolean ignoreChanges = false;
	public List savedOrder = new ArrayList();
	/**
	 * Receives each node key with its level while populate runs.
	 */
	public TreeBuilder sectionIndexer;
	/**
	 * Orders non-root nodes by the key of their holder, found first in the quotes snapshot and
	 * otherwise in the level maps; any comparison that involves the root id returns 0.
	 */
	public Comparator nodeComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			InMemoryTreeNode lhsNode = (InMemoryTreeNode) lhs;
			InMemoryTreeNode rhsNode = (InMemoryTreeNode) rhs;
			String key1 = (String) lhsNode.getId();
			String key2 = (String) rhsNode.getId();

			if (!key1.equalsIgnoreCase((String) getRootItem())
					&& !key2.equalsIgnoreCase((String) getRootItem())) {
				Object parent1 = quotes.get(((InMemoryTreeNode) lhs).getId());
				Object parent2 = quotes.get(((InMemoryTreeNode) rhs).getId());

				if (parent1 == null) {
					parent1 = getParentItem(((InMemoryTreeNode) lhs).getId());
				}

				if (parent2 == null) {
					parent2 = getParentItem(((InMemoryTreeNode) rhs).getId());
				}

				String sector1 = ((InstrumentHolder)parent1).getKey();
				String sector2 = ((InstrumentHolder)parent2).getKey();

				return sector1.compareTo(sector2);
			}

			return 0;
		}
	};

	/**
	 * Snapshot handed in by applyState and cleared by onChanged; while it is null,
	 * createHeaderHolder returns null.
	 */
	public HashMap quotes;
	public boolean useFullName;
	public AbstractEditActivity.Callback listener;

	/**
	 * The level argument must be at least 1, because populate reads the level-0 map and list.
	 * ignoreChanges is assigned only after populate, and the selection is snapshotted only when
	 * changes are tracked, so hasChanges has a baseline to compare against.
	 */
	public QuoteListAdapter(Activity context, TreeStateManager state, List dataList, int level, String rootId, boolean ignoreChanges, boolean useFullName) {
		super(context, state, level, rootId);
		this.useFullName = useFullName;
		sectionIndexer = new TreeBuilder(state);

		for (int i = 0; i < level; i++) {
			levelMaps.add(new HashMap());
			levelLists.add(new ArrayList());
		}

		populate(dataList);

		this.ignoreChanges = ignoreChanges;

		if (!ignoreChanges) {
			saveState();
		}

		getTreeState().selectNode(null);
	}

	/**
	 * The first holder decides the layout: an index of -1 together with a sector switches to two
	 * levels, after which each new sector gets one header holder at level 0 and items go to level
	 * 1. Keys already present are skipped, so duplicates are added once. inLoop stays true until
	 * the loop has finished.
	 */
	private void populate(List data) {
		InMemoryTreeStateManager state = (InMemoryTreeStateManager) getTreeState();
		state.inLoop = true;
		Map maps = (Map) levelMaps.get(rootLevel);
		List lists = (List) levelLists.get(rootLevel);
		Map maps2 = null;
		List lists2= null;

		if (data.size() > 0 ) {
			InstrumentHolder tmp = (InstrumentHolder) data.get(0);

			// grouped data: sections go to the top level, items one level below
			if (tmp != null && tmp.getIndex() == -1 && tmp.getInstrument() != null && tmp.getInstrument().getSector() != null) {
				// ensureLevels replaces the lists created by the constructor, so the level
				// references must be fetched again afterwards.
				ensureLevels(maxLevel + 1);
				maps2 = (Map) levelMaps.get(rootLevel);
				lists2 = (List) levelLists.get(rootLevel);
				maps = (Map) levelMaps.get(maxLevel);
				lists = (List) levelLists.get(maxLevel);
			}
		}

		int itemLevel = rootLevel;

		for (int i = 0; i < data.size(); i++) {
			InstrumentHolder tmp = (InstrumentHolder) data.get(i);

			if (tmp == null) continue;

			String section = tmp.getInstrument() != null ? tmp.getInstrument().getSector() : null;

			if (section != null && maps2 != null && !maps2.containsKey(section)) {
				// The header uses the sector as both key and name and has no instrument, which is
				// how levelOf and getLabel recognise it.
				InstrumentHolder value = new InstrumentHolder(tmp.getIndex(), section, section, null);
				maps2.put(value.getKey(), value);
				lists2.add(value);
				sectionIndexer.addNodeAtLevel(section, rootLevel);
				itemLevel = maxLevel;
			}

			if(!maps.containsKey(tmp.getKey())){
				String key = tmp.getKey();
				lists.add(tmp);
				maps.put(key, tmp);
				sectionIndexer.addNodeAtLevel(key, itemLevel);
			}
		}

		state.inLoop = false;
	}

	/**
	 * Replays the stored filter through the same method that created it, so expansion after a
	 * restore matches what the user last typed.
	 */
	private void applyPendingFilter() {
		if (filterText == null) return;

		// State 0 is the top-level filter; any other state is the depth filter.
		if (filterState == 0) {
			applyFilter(filterText);
			return;
		}

		filterByText(filterText);
	}

	@Override
	public Drawable getIconOrDefault(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		return drawable;
	}

	@Override
	public void onStateSaved(HashMap leftOut) {
		for (Object key : leftOut.keySet()) {
			Object value = leftOut.get(key);

			if (!getTreeState().isNodeExpanded((String) key)) {
				removeFromLevel(value, key, levelOf(value));
			}
		}
	}

	@Override
	public View updateView(View view, TreeNodeInfo node) {
		LinearLayout linearLayout = (LinearLayout)view;
		TextView tv = (TextView) linearLayout.findViewById(ViewIds.rowLabel);
		ViewStyles.applyDefaultTheme(tv);
		tv.setText(getLabel((String) node.getId(), node.getLevel()));
		tv.setTextColor(AppNavigation.getAppState().getSizeConfigA());
		tv.setSingleLine(false);
		tv.setMaxLines(2);
		// Left padding is 5 density-independent pixels; at a density of 2.0 this comes to 10 px.
		tv.setPadding((int) (5 * AbstractBaseApplication.density), 0, 0, 0);

		return linearLayout;
	}
	
	@Override
	public int getNodeColor(TreeNodeInfo node) {
		int textColor = AppNavigation.getAppState().getSizeConfigA();
		if(viewTypeCount==1){
			switch (node.getLevel()) {
				case 0:
					textColor = AppNavigation.getAppState().getTextColor();
					break;
				case 1:
					textColor = AppNavigation.getAppState().getSecondaryTextColor();
					break;
				default:
					break;
			}
		}else{
			switch (node.getLevel()) {
				case 0:
					textColor = AppNavigation.getAppState().getSecondaryTextColor();
					break;
				case 1:
					textColor = AppNavigation.getAppState().getTextColor();
					break;
				default:
					break;
			}
		}
		return textColor;
	}

	public void addToLevel(Object object, Object key, int level) {
		Map maps = (Map) levelMaps.get(level);
		maps.put(key, object);
		List lists = (List) levelLists.get(level);
		lists.add(object);
	}

	/**
	 * Only top-level holders are searched, and names are lowercased with Locale.US before the
	 * substring test, so a term containing capitals matches nothing. An empty term gives an empty
	 * set.
	 */
	public final Set findMatchingNames(CharSequence term) {
		Set result = new HashSet();

		if(term.length() > 0) {
			List layer = (List) levelLists.get(rootLevel);

			for (int i = 0; i < layer.size(); i++) {
				InstrumentHolder item = (InstrumentHolder) layer.get(i);
				if(item.getName() != null && item.getName().toLowerCase(Locale.US).contains(term)) {
					result.add(item.getKey());
				}
			}
		}

		return result;
	}

	/**
	 * Searches the deepest level. A sector match adds both the sector and the item key, while a
	 * name or description match adds the key and, only in the grouped layout, the sector as well,
	 * so the header is expanded too. For example, the term "ener" on an item in sector "Energy"
	 * yields {"Energy", itemKey}.
	 */
	public final Set findMatchingNamesAtDepth(CharSequence term) {
		Set result = new HashSet();

		if(term.length() > 0) {
			List lists = (List) levelLists.get(viewTypeCount - 1);

			for (int i = 0; i < lists.size(); i++) {
				InstrumentHolder cur = (InstrumentHolder) lists.get(i);
				String sector = cur.getInstrument() != null ? cur.getInstrument().getSector() : null;

				if(sector != null && sector.toLowerCase(Locale.US).contains(term)) {
					result.add(sector);
					result.add(cur.getKey());
				} else if(cur.getName() != null && cur.getName().toLowerCase(Locale.US).contains(term)) {
					result.add(cur.getKey());
					if (sector != null && viewTypeCount > 1) result.add(sector);
				} else if(cur.getInstrument() != null && cur.getInstrument().getDescription() != null && cur.getInstrument().getDescription().toLowerCase(Locale.US).contains(term)) {
					result.add(cur.getKey());
					if (sector != null && viewTypeCount > 1) result.add(sector);
				}
			}
		}

		return result;
	}

	public void refreshTree() {
		getTreeState().commitMove();
	}
	
	public final InstrumentHolder createHeaderHolder(InMemoryTreeNode node) {
		InstrumentHolder node2;
		
		if(quotes == null)
			return null;

		node2 = (InstrumentHolder) quotes.get(node.getId());

		if(node2 != null) {
			String name = "Other...";

			if(node2.getInstrument() != null) {
				name = node2.getInstrument().getSector();
			}
			
			if(name == null) {
				name = "Other...";
			}
			
			node2 = new InstrumentHolder(node2.getIndex() * -1, name, name, null);
		}
		else
			node2 = null;

		return node2;
	}

	/**
	 * super.expandNode is called because expandNode below is overridden to call this method. The
	 * target sits three rows past the node so that rows after it also come into view; a node at
	 * position 10 scrolls to 13, and an id that is not visible gives -1 + 3 = 2.
	 */
	public void scrollToNode(String id) {
		super.expandNode(id);
		final InMemoryTreeStateManager m = (InMemoryTreeStateManager) getTreeState();

		if(m.lv == null)
			return;

		int position = m.getVisibleNodes().indexOf(id);
		int visiblePosition = (position + 3);

		m.lv.smoothScrollToPosition(visiblePosition);
	}

	@Override
	public void expandNode(Object id) {
		scrollToNode((String) id);
	}

	/**
	 * Expands the root and the top-level items whose name contains the text.
	 */
	public void applyFilter(CharSequence cs) {
		cs = cs.toString().toLowerCase(Locale.US);
		filterText = cs.toString();
		filterState = 0;
		Set set = findMatchingNames(cs);
		set.add((String) getRootItem());
		getTreeState().setExpandedNodes(set);
	}

	public void filterByText(CharSequence cs) {
		cs = cs.toString().toLowerCase(Locale.US);
		filterText = cs.toString();

		// An empty text clears the stored filter and collapses every node, but it leaves
		// filterState as it was.
		if("".equalsIgnoreCase(filterText)){
			filterText = null;
			getTreeState().setExpandedNodes(new HashSet());
			return;
		}

		Set set = findMatchingNamesAtDepth(cs);

		filterState = 1;
		set.add((String) getRootItem());

		getTreeState().setExpandedNodes(set);
	}

	/**
	 * Selects the top-level items whose name contains the text.
	 */
	public void selectMatches(CharSequence cs) {
		getTreeState().setSelectedNodes(findMatchingNames(cs));
	}

	public void selectMatchesAtDepth(CharSequence cs) {
		getTreeState().setSelectedNodes(findMatchingNamesAtDepth(cs));
	}

	public List getLevelMaps() {
		return levelMaps;
	}

	/**
	 * Only the first viewTypeCount lists are sorted.
	 */
	public void sortLevels() {
		for (int i = 0; i < viewTypeCount; i++) {
			List layer = (List) levelLists.get(i);
			Collections.sort(layer, ITEM_COMPARATOR);
		}
	}

	@Override
	public void onChanged() {
		// The snapshot is dropped before the superclass reacts to the change, so code run from
		// there does not see stale quotes.
		quotes = null;

		super.onChanged();
	}

	@Override
	public void applyState(HashMap quotes) {
		this.quotes = quotes;
	}

	public void setListener(AbstractEditActivity.Callback listener) {
		this.listener = listener;
	}

	/**
	 * Compares the saved order of selected nodes with the current one.
	 * If they are not the same then changes have been made to the list.
	 */
	public boolean hasChanges() {
		if (ignoreChanges) return false;

		InMemoryTreeStateManager m = (InMemoryTreeStateManager) getTreeState();
		List currentSelection = m.getSelectedNodes();

		if (savedOrder.size() != currentSelection.size()) {
			return true;
		}

		int i = 0;

		for (Object object : savedOrder) {
			String match = (String) object;

			if (!match.equalsIgnoreCase((String) currentSelection.get(i++))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Saving the state of selected nodes and their order so that later it will be used for making
	 * comparison in order to see whether changes have been made or not
	 */
	public void saveState() {
		// Stores the list returned by getSelectedNodes; hasChanges compares later selections
		// against it.
		InMemoryTreeStateManager m = (InMemoryTreeStateManager) getTreeState();
		savedOrder = m.getSelectedNodes();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Completes the move of the selected node and notifies the listener.
	 */
	@Override
	public boolean isCurrentSelected() {
		InMemoryTreeStateManager m = (InMemoryTreeStateManager) getTreeState();
		InMemoryTreeNode node = m.getSelectedNode();
		boolean moved = true;

		// A missing selection, or in a flat list a childless top-level node, finishes at once and
		// defers to the superclass.
		if (node == null || viewTypeCount == 1 && node.getLevel() == 0 && node.getChildIdList().size() == 0) {
			if (listener != null) {
				listener.onComplete();
			}

			return super.isCurrentSelected();
		}

		boolean result = false;

		if (!selecting) {
			if (listener != null) {
				listener.onComplete();
			}

			return false;
		}

		String parent = (String) getRootItem();
		String title = (String) node.getParentId();

		if (viewTypeCount == 1) {
			int level = m.getSelectedNode().getLevel();

			if (level == 1) {
				m.getSelectedNode().setLevel(0);
				moved = m.isDescendantOf((String) m.getNodeValue(parent), parent);

				if (!moved) {
					m.getSelectedNode().setLevel(level);
				}
			} else {
				m.getNode(parent);

				for (InMemoryTreeNode child : (List<InMemoryTreeNode>) node.getChildren()) {
					child.setLevel(0);
					child.setParent(null);
					m.moveNode(null, (String) child.getId(), parent);
				}
			}

			result = moved;
		} else {
			InstrumentHolder holder = createHeaderHolder(node);

			if(holder != null) {
				try{
					m.moveNode((String) m.getNodeValue(parent), holder.getKey(), parent);
					addToLevel(holder, holder.getKey(), 0);
				}catch(NodeAlreadyInTreeException e){
					// the header is already in the tree
				}
				node.setLevel(1);
				result = m.isDescendantOf(holder.getKey(), (String) getRootItem());

				if (!result) {
					m.removeNode(holder.getKey());
				}
			}
		}

		if (listener != null) {
			listener.onComplete();
		}

		return result;
	}

	/**
	 * Looks the item up by id in each level's map, top level first.
	 */
	@Override
	public Object getParentItem(Object object) {
		Object result = null;

		for (int i = 0; i < viewTypeCount; i++) {
			Map discriminator = (Map) levelMaps.get(i);
			result = discriminator.get(object);

			if (result != null) {
				break;
			}
		}

		return result;
	}

	/**
	 * Collects the items of the node and its children by id; with moveRest, children that are not
	 * expanded are also removed from their level.
	 */
	@Override
	public HashMap buildState(InMemoryTreeNode parentNode, boolean moveRest) {
		HashMap currentState = new HashMap();
		String key = (String) parentNode.getId();
		Object parentValue = getParentItem(key);
		currentState.put(key, parentValue);

		for (String childKey : (List<String>) parentNode.getChildIdList()) {
			Object value = getParentItem(childKey);
			currentState.put(childKey, value);

			if (moveRest && !getTreeState().isNodeExpanded(childKey)) {
				removeFromLevel(value, childKey, parentNode.getLevel() + 1);
			}
		}

		return currentState;
	}

	@Override
	public void onNodeChanged(InMemoryTreeNode node, Object item) {
		InMemoryTreeStateManager m = (InMemoryTreeStateManager) getTreeState();
		if (m.isNodeExpanded((String) getRootItem())) {
			clearSelection();
		}

		selecting = true;
		InstrumentHolder holder = ((InstrumentHolder) item).copy();
		List children;

		String result = null;
		String prev = null;
		String next = null;

		if (viewTypeCount > 1) {
			children = m.getNode(null).getChildIdList();

			for (String key : (List<String>) children) {
				if (sameName(holder, (InstrumentHolder) getParentItem(key))) {
					m.expandNode(key);
					result = key;
				}
			}
		}

		children = m.getNode(result).getChildIdList();
		String nodeId = (String) node.getId();

		for (Object cur : children) {
			String key = (String) cur;

			if (nodeId.compareTo(key) < 0) {
				next = key;
				break;
			}

			prev = key;
		}

		if (next != null) {
			m.moveNode(result, (String) getRootItem(), next);
		}else {
			m.insertNode(result, (String) getRootItem(), prev);
		}
	}

	/**
	 * A holder without an instrument compares by its key, and one with an instrument compares by
	 * its sector, or by "" when the sector is null. The comparison ignores case, so header "tech"
	 * matches any item in sector "Tech".
	 */
	public final boolean sameName(InstrumentHolder lhs, InstrumentHolder rhs) {
		String value;
		String value2;

		value = lhs.getInstrument() == null ? lhs.getKey() : (lhs.getInstrument().getSector() != null ? lhs.getInstrument().getSector() : "");
		value2 = rhs.getInstrument() == null ? rhs.getKey() : (rhs.getInstrument().getSector() != null ? rhs.getInstrument().getSector() : "");

		return value.equalsIgnoreCase(value2);
	}

	/**
	 * The map entry is removed by key and the list entry by equals on the object, so both must be
	 * given for the level to stay in step.
	 */
	public void removeFromLevel(Object object, Object key, int level) {
		Map maps = (Map) levelMaps.get(level);
		maps.remove(key);
		List lists = (List) levelLists.get(level);
		lists.remove(object);
	}

	public String formatName(WorkspaceInstrument instrument) {
		// attribute 23 is shown after the name in parentheses
		String ex = (String) instrument.getAttributes().get((short) 23);
		String name;

		// Whenever the chosen field is blank, the name falls back to the base symbol.
		if (useFullName) {
			name = instrument.getBaseSymbol();
		} else {
			name = instrument.getName();
		}

		if (StringUtils3.isBlank(name)) {
			name = instrument.getBaseSymbol();
		}

		// The suffix is added in upper case. For example, name "Foo" with the attribute "abc"
		// becomes "Foo (ABC)"; a null attribute or "N/A" adds nothing.
		if (ex != null && !ex.equals("N/A")) {
			ex = ex.toUpperCase(Locale.ROOT);
			name += " (" + ex + ")";
		}

		return name;
	}

	/**
	 * In the grouped layout a holder without an instrument is a header at level 0 and any other
	 * holder is at level 1; in a flat list every holder is at level 0. Any other object gives -1.
	 */
	private int levelOf(Object value) {
		if (value instanceof InstrumentHolder) {
			InstrumentHolder holder = (InstrumentHolder) value;

			if (viewTypeCount > 1) {
				return holder.getInstrument() == null && viewTypeCount > 1 ? 0 : maxLevel;
			}

			return rootLevel;
		}

		return -1;
	}

	@Override
	public void removeItemAt(int position) {
		String s = (String) getItemAt(position);
		InMemoryTreeStateManager m = (InMemoryTreeStateManager) getTreeState();
		String parentName = (String) m.getNodeValue(s);

		if (parentName != null) {
			InMemoryTreeNode parent = m.getNode(parentName);

			if (parent != null && parent.getChildCount() == 1) {
				s = parentName;
			}
		}

		m.addNode(s);
		m.unselectNode(s);
	}

	@Override
	public View createContentView(TreeNodeInfo node) {
		// The row is inflated without a parent view and then filled by updateView, so new and
		// recycled rows are styled the same way.
		LinearLayout linearLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(ResourceIds4.resourceUpperL2, null);

		return updateView(linearLayout, node);
	}

	/**
	 * The id must be present in the map of level i, because the holder is dereferenced without a
	 * check. Headers show their stored name and instruments show formatName.
	 */
	public final String getLabel(String id, int i) {
		Map layer = (Map) levelMaps.get(i);
		InstrumentHolder holder = (InstrumentHolder) layer.get(id);

		WorkspaceInstrument instrument = holder.getInstrument();

		if (instrument == null) {
			return holder.getName();
		}

		return formatName(instrument);
	}

	@Override
	public void onStateRestored(HashMap stateObject) {
		for (Object o : stateObject.keySet()) {
			Object value = stateObject.get(o);
			addToLevel(value, o, levelOf(value));
		}

		sortLevels();
		applyPendingFilter();
	}

	/**
	 * viewTypeCount only ever grows here, but every call clears all levels and creates exactly the
	 * requested number of empty ones, so any holders already loaded are lost.
	 */
	public final void ensureLevels(int levels) {
		if (viewTypeCount < levels) {
			viewTypeCount = levels;
		}

		levelMaps.clear();
		levelLists.clear();

		for (int i = 0; i < levels; i++) {
			levelMaps.add(new HashMap());
			levelLists.add(new ArrayList());
		}
	}
}
