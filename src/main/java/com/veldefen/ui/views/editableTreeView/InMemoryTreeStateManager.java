package com.veldefen.ui.views.editableTreeView;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.TreeNodeInfo;

/**
 * Keeps a whole tree in memory: the nodes by id under an invisible top node (id null), which of them
 * are shown, an optional filter, and the state of a drag (the dragged node and the list position it
 * was dropped at). Every change that alters the shown rows tells the registered observers, except
 * while inLoop is set for a bulk insert.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private static final long serialVersionUID = 1L;

    public final Map<Object, InMemoryTreeNode> allNodes = new HashMap<>();
    public final InMemoryTreeNode topSentinel = new InMemoryTreeNode(null, null, -1, true);
    public transient List visibleListCache;
    public transient List<DataSetObserver> observers = new ArrayList<>();
    /**
     * Set while nodes are added in bulk; observers are told once it is cleared and the next change
     * comes.
     */
    public boolean inLoop;
    /**
     * The list views that show this tree (both names are read by the adapters).
     */
    public transient TreeViewList lv;
    public transient TreeViewList treeView;
    /**
     * The nodes that a filter keeps shown; null when no filter is set.
     */
    public Set filter;
    public InMemoryTreeNode selectedNode;
    public int selectedPosition = -1;

    public InMemoryTreeNode getNodeFromTreeOrThrow(Object id) {
        if (id == null) {
            throw new NodeNotInTreeException("(null)");
        }
        InMemoryTreeNode node = allNodes.get(id);
        if (node == null) {
            throw new NodeNotInTreeException(id.toString());
        }
        return node;
    }

    public InMemoryTreeNode getNodeFromTreeOrThrowNullAllowed(Object id) {
        return id == null ? topSentinel : getNodeFromTreeOrThrow(id);
    }

    public void expectNodeNotInTreeYet(Object id) {
        InMemoryTreeNode node = allNodes.get(id);
        if (node != null) {
            throw new NodeAlreadyInTreeException(String.valueOf(id), node.toString());
        }
    }

    @Override
    public InMemoryTreeNode getNode(Object id) {
        return getNodeFromTreeOrThrowNullAllowed(id);
    }

    /**
     * The node, or null when the tree does not hold it.
     */
    public InMemoryTreeNode findNode(Object id) {
        return id == null ? topSentinel : allNodes.get(id);
    }

    public InMemoryTreeNode getTreeNode(Object id) {
        return findNode(id);
    }

    @Override
    public TreeNodeInfo getNodeState(Object id) {
        InMemoryTreeNode node = getNodeFromTreeOrThrow(id);
        List children = node.getChildren();
        boolean expanded = !children.isEmpty() && ((InMemoryTreeNode) children.get(0)).isVisible();
        return new TreeNodeInfo(id, node.getLevel(), !children.isEmpty(), node.isVisible(), expanded, isShown(node));
    }

    public List getChildren(Object id) {
        return getNodeFromTreeOrThrowNullAllowed(id).getChildIds();
    }

    /**
     * The parent of the node; null for a node at the top.
     */
    @Override
    public Object getNodeValue(Object id) {
        return getNodeFromTreeOrThrowNullAllowed(id).getParent();
    }

    @Override
    public int getNodeLevel(Object id) {
        return getNodeFromTreeOrThrow(id).getLevel();
    }

    public Object getNextSibling(Object id) {
        List siblings = getChildren(getNodeValue(id));
        int index = siblings.indexOf(id);
        return index + 1 < siblings.size() ? siblings.get(index + 1) : null;
    }

    public Object getPreviousSibling(Object id) {
        List siblings = getChildren(getNodeValue(id));
        int index = siblings.indexOf(id);
        return index > 0 ? siblings.get(index - 1) : null;
    }

    /**
     * Whether the tree holds the node.
     */
    @Override
    public boolean isNodeExpanded(Object id) {
        return allNodes.containsKey(id);
    }

    /**
     * Adds newChild under parent right after afterChild; without afterChild (or one that is not
     * a child of parent) it goes last, so nodes added one after another (TreeBuilder) keep their order.
     */
    @Override
    public void insertNode(Object parent, Object newChild, Object afterChild) {
        expectNodeNotInTreeYet(newChild);
        InMemoryTreeNode parentNode = getNodeFromTreeOrThrowNullAllowed(parent);
        int index = afterChild == null ? -1 : parentNode.indexOf(afterChild);
        addChild(parentNode, newChild, index == -1 ? parentNode.getChildCount() : index + 1);
    }

    /**
     * Adds newChild under parent right before beforeChild; without beforeChild (or one that is not
     * a child of parent) it goes last.
     */
    @Override
    public void moveNode(Object parent, Object newChild, Object beforeChild) {
        expectNodeNotInTreeYet(newChild);
        InMemoryTreeNode parentNode = getNodeFromTreeOrThrowNullAllowed(parent);
        int index = beforeChild == null ? -1 : parentNode.indexOf(beforeChild);
        addChild(parentNode, newChild, index == -1 ? parentNode.getChildCount() : index);
    }

    public final void addChild(InMemoryTreeNode parentNode, Object id, int index) {
        boolean visible = parentNode == topSentinel || isExpandedNode(parentNode);
        InMemoryTreeNode node = new InMemoryTreeNode(id, parentNode.getId(), parentNode.getLevel() + 1, visible);
        parentNode.add(index, node);
        allNodes.put(id, node);
        if (visible) {
            internalDataSetChanged();
        }
    }

    private boolean isExpandedNode(InMemoryTreeNode node) {
        List children = node.getChildren();
        return children.isEmpty() || ((InMemoryTreeNode) children.get(0)).isVisible();
    }

    /**
     * The node is about to be taken out (unselectNode follows): it becomes the dragged node, which a
     * drop places again (isDescendantOf) or a refused drop puts back (cancelMove).
     */
    @Override
    public void addNode(Object id) {
        selectedNode = allNodes.get(id);
    }

    /**
     * Forgets the ids below the node; the node keeps its children, so a dragged node takes them
     * along.
     */
    private void removeDescendants(InMemoryTreeNode node) {
        for (InMemoryTreeNode child : node.children) {
            removeDescendants(child);
            allNodes.remove(child.getId());
        }
    }

    /**
     * Takes the node, with everything below it, out of its parent and out of the tree.
     */
    @Override
    public void unselectNode(Object id) {
        InMemoryTreeNode node = allNodes.get(id);
        if (node == null) {
            return;
        }
        removeDescendants(node);
        getNodeFromTreeOrThrowNullAllowed(node.getParent()).removeChild(id);
        allNodes.remove(id);
        internalDataSetChanged();
    }

    /**
     * Takes the node and everything below it out of the tree.
     */
    @Override
    public void collapseNode(Object id) {
        if (!allNodes.containsKey(id)) {
            return;
        }
        unselectNode(id);
    }

    /**
     * Shows the direct children of the node.
     */
    @Override
    public void removeNode(Object id) {
        InMemoryTreeNode node = getNodeFromTreeOrThrowNullAllowed(id);
        if (node != topSentinel) {
            node.setVisible(true);
        }
        for (InMemoryTreeNode child : node.children) {
            child.setVisible(true);
        }
        internalDataSetChanged();
    }

    /**
     * Hides everything below the node; null hides all but the top level.
     */
    @Override
    public void selectNode(Object id) {
        InMemoryTreeNode node = getNodeFromTreeOrThrowNullAllowed(id);
        if (node == topSentinel) {
            for (InMemoryTreeNode child : node.children) {
                setDescendantsVisible(child, false);
            }
        } else {
            setDescendantsVisible(node, false);
        }
        internalDataSetChanged();
    }

    /**
     * Shows everything below the node; null shows the whole tree.
     */
    @Override
    public void expandNode(Object id) {
        InMemoryTreeNode node = getNodeFromTreeOrThrowNullAllowed(id);
        setDescendantsVisible(node, true);
        internalDataSetChanged();
    }

    @Override
    public void expandAll() {
        expandNode(null);
    }

    private void setDescendantsVisible(InMemoryTreeNode node, boolean visible) {
        for (InMemoryTreeNode child : node.children) {
            child.setVisible(visible);
            setDescendantsVisible(child, visible);
        }
    }

    /**
     * Keeps only the given nodes, and the nodes above them, shown (a search's matches: the nodes
     * that expandNode then opens) and shows the children of exactly those nodes: every other node
     * keeps its children hidden. An empty set lifts the filter and collapses the whole tree.
     */
    @Override
    public void setExpandedNodes(Set expandedElements) {
        filter = expandedElements.isEmpty() ? null : new HashSet(expandedElements);
        for (InMemoryTreeNode node : allNodes.values()) {
            boolean expanded = expandedElements.contains(node.getId());
            for (InMemoryTreeNode child : node.children) {
                child.setVisible(expanded);
            }
        }
        for (InMemoryTreeNode child : topSentinel.children) {
            child.setVisible(true);
        }
        internalDataSetChanged();
    }

    /**
     * Keeps only the given nodes, and the nodes above them, shown; an empty set lifts the filter.
     */
    @Override
    public void setSelectedNodes(Set nodes) {
        filter = (nodes == null || nodes.isEmpty()) ? null : new HashSet(nodes);
        internalDataSetChanged();
    }

    /**
     * All the nodes of the tree, parents before their children.
     */
    @Override
    public List getSelectedNodes() {
        List result = new ArrayList();
        collectAll(topSentinel, result);
        return result;
    }

    private void collectAll(InMemoryTreeNode node, List result) {
        for (InMemoryTreeNode child : node.children) {
            result.add(child.getId());
            collectAll(child, result);
        }
    }

    private boolean isShown(InMemoryTreeNode node) {
        InMemoryTreeNode current = node;
        while (current != null && current != topSentinel) {
            if (!current.isVisible()) {
                return false;
            }
            current = current.getParent() == null ? topSentinel : allNodes.get(current.getParent());
        }
        return filter == null || passesFilter(node);
    }

    private boolean passesFilter(InMemoryTreeNode node) {
        if (filter.contains(node.getId())) {
            return true;
        }
        for (InMemoryTreeNode child : node.children) {
            if (passesFilter(child)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized List getVisibleNodes() {
        if (visibleListCache == null) {
            List list = new ArrayList();
            collectVisible(topSentinel, list);
            visibleListCache = list;
        }
        return Collections.unmodifiableList(visibleListCache);
    }

    private void collectVisible(InMemoryTreeNode node, List list) {
        for (InMemoryTreeNode child : node.children) {
            if (child.isVisible() && (filter == null || passesFilter(child))) {
                list.add(child.getId());
                collectVisible(child, list);
            }
        }
    }

    @Override
    public int getVisibleCount() {
        return getVisibleNodes().size();
    }

    /**
     * Places the dragged node under parent, right before anchor (at the end when anchor is not a
     * child of parent), taking it out of its old place with everything below it. The node cannot
     * go below itself. Returns whether the dragged node now sits under parent.
     */
    @Override
    public boolean isDescendantOf(Object parent, Object anchor) {
        InMemoryTreeNode node = selectedNode;
        if (node == null) {
            return false;
        }
        InMemoryTreeNode parentNode = parent == null ? topSentinel : allNodes.get(parent);
        if (parentNode == null || parentNode == node) {
            return false;
        }
        for (Object up = parentNode.getParent(); up != null; up = allNodes.get(up).getParent()) {
            if (InMemoryTreeNode.equal(up, node.getId())) {
                return false;
            }
        }
        InMemoryTreeNode old = allNodes.get(node.getId());
        if (old != null) {
            getNodeFromTreeOrThrowNullAllowed(old.getParent()).removeChild(old.getId());
        }
        int index = anchor == null ? -1 : parentNode.indexOf(anchor);
        node.setParent(parentNode.getId());
        node.setVisible(true);
        parentNode.add(index == -1 ? parentNode.getChildCount() : index, node);
        relevel(node, parentNode.getLevel() + 1);
        internalDataSetChanged();
        return true;
    }

    private void relevel(InMemoryTreeNode node, int level) {
        node.setLevel(level);
        allNodes.put(node.getId(), node);
        for (InMemoryTreeNode child : node.children) {
            child.setParent(node.getId());
            relevel(child, level + 1);
        }
    }

    @Override
    public void setSelectedNode(InMemoryTreeNode node) {
        selectedNode = node;
    }

    @Override
    public InMemoryTreeNode getSelectedNode() {
        return selectedNode;
    }

    /**
     * Keeps the list position that a drag is over.
     */
    @Override
    public void expandToLevel(int position) {
        selectedPosition = position;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The drag ends as dropped: the dragged node stays where it was placed.
     */
    @Override
    public void commitMove() {
        selectedNode = null;
        selectedPosition = -1;
        internalDataSetChanged();
    }

    /**
     * The drop was refused: a dragged node that no list took back returns under its parent (put
     * back at the top first when picking the node up took its emptied group out), and the drag ends.
     */
    @Override
    public void cancelMove() {
        InMemoryTreeNode node = selectedNode;
        if (node != null && !allNodes.containsKey(node.getId()) && node.getParent() != null
                && !allNodes.containsKey(node.getParent())) {
            addChild(topSentinel, node.getParent(), topSentinel.getChildCount());
        }
        InMemoryTreeNode parentNode = node == null || allNodes.containsKey(node.getId()) ? null
                : node.getParent() == null ? topSentinel : allNodes.get(node.getParent());
        if (parentNode != null) {
            parentNode.add(parentNode.getChildCount(), node);
            relevel(node, parentNode.getLevel() + 1);
        }
        selectedNode = null;
        selectedPosition = -1;
        internalDataSetChanged();
    }

    @Override
    public void resetSelection() {
        selectedNode = null;
        selectedPosition = -1;
    }

    @Override
    public void attachTreeView(TreeViewList treeViewList) {
        this.lv = treeViewList;
        this.treeView = treeViewList;
    }

    public void bindTreeView(TreeViewList treeViewList) {
        attachTreeView(treeViewList);
    }

    @Override
    public synchronized void clear() {
        allNodes.clear();
        topSentinel.children.clear();
        filter = null;
        selectedNode = null;
        internalDataSetChanged();
    }

    @Override
    public void refresh() {
        internalDataSetChanged();
    }

    public void refreshView() {
        internalDataSetChanged();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    public synchronized void internalDataSetChanged() {
        visibleListCache = null;
        if (inLoop || observers == null) {
            return;
        }
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    @Override
    public String toString() {
        return "InMemoryTreeStateManager [visibleListCache=" + visibleListCache + ", allNodes=" + allNodes + "]";
    }
}
