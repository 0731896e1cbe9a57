/*
 * Contract for the model behind a tree list: node levels, expansion state, the list of visible
 * nodes, a selection that can be one node or a set, and a pending move that is committed or
 * cancelled. TreeViewList reaches it through its adapter's getTreeState() while dragging, setting
 * the selected node, reading selected nodes, cancelling moves and calling expandAll and
 * resetSelection.
 */
package com.veldefen.ui.views.editableTreeView;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import unnamed.TreeNodeInfo;

public interface TreeStateManager<T> extends Serializable {

	int getNodeLevel(Object obj);

	void collapseNode(Object obj);

	void setExpandedNodes(Set expandedElements);

	void expandNode(Object obj);

	void expandAll();

	boolean isNodeExpanded(Object obj);

	void addNode(Object id);

	void removeNode(Object id);

	List getVisibleNodes();

	void refresh();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

	void clear();

	void attachTreeView(TreeViewList treeViewList);

	void commitMove();

	void cancelMove();

	Object getNodeValue(Object node);

	void setSelectedNodes(Set nodes);

	void selectNode(Object nodeValue);

	void resetSelection();

	void unselectNode(Object nodeValue);

	int getVisibleCount();

	List getSelectedNodes();

	/**
	 * TreeViewList scrolls to this position after a configuration change, but only when it is
	 * above 0.
	 */
	int getSelectedPosition();

	boolean isDescendantOf(Object parent, Object child);

	void insertNode(Object value, Object parent, Object position);

	void moveNode(Object value, Object parent, Object insertAfter);

	InMemoryTreeNode getNode(Object value);

	void setSelectedNode(InMemoryTreeNode node);

	InMemoryTreeNode getSelectedNode();

	TreeNodeInfo getNodeState(Object value);

	void expandToLevel(int level);
}
