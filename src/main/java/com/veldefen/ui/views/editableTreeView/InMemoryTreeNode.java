/*
 * Holds one node's data as plain fields that InMemoryTreeStateManager reads and writes directly,
 * with several getters returning the same id, parent or level. Children are kept in order as node
 * objects, while getChildIds and its synonyms return their ids. Lookups by child id go through
 * equal, so a null id matches only a null id.
 */
package com.veldefen.ui.views.editableTreeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of an InMemoryTreeStateManager: its id, the id of its parent (null under the top), its
 * level (0 at the top), whether its children are shown, its children in order, and a state number
 * that the adapters set (for example, whether the node was moved).
 */
public class InMemoryTreeNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public final Object id;
    public Object parent;
    public int level;
    public boolean visible;
    public int state;
    public List<InMemoryTreeNode> children = new ArrayList<>();

    public InMemoryTreeNode(Object id, Object parent, int level, boolean visible) {
        this.id = id;
        this.parent = parent;
        this.level = level;
        this.visible = visible;
    }

    public Object getId() {
        return id;
    }

    public Object getKey() {
        return id;
    }

    public Object getItem() {
        return id;
    }

    public Object getValue() {
        return id;
    }

    public Object getParent() {
        return parent;
    }

    public Object getParentId() {
        return parent;
    }

    public Object getParentKey() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public int getDepth() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List getChildren() {
        return children;
    }

    /**
     * The list is used as given, not copied, so later changes by the caller show in the node;
     * every element must be an InMemoryTreeNode, since getChildIds and indexOf cast each one.
     */
    public void setChildren(List children) {
        this.children = children;
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List getChildIds() {
        // A fresh list on each call, so changing it leaves the children untouched.
        List ids = new ArrayList();
        for (InMemoryTreeNode child : children) {
            ids.add(child.id);
        }
        return ids;
    }

    public List getChildIdList() {
        return getChildIds();
    }

    public List getChildKeys() {
        return getChildIds();
    }

    /**
     * Linear scan, first match wins; -1 means "not a child", which removeChild and the manager's
     * insert and move methods rely on.
     */
    public int indexOf(Object childId) {
        for (int i = 0; i < children.size(); i++) {
            if (equal(children.get(i).id, childId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the child at the index; an index out of range appends it.
     */
    public void add(int index, InMemoryTreeNode child) {
        // index == size is a valid append position for ArrayList.add, so only indexes below 0 or
        // above size fall back to the end: with 3 children, indexes 3, 7 and -1 all append.
        if (index < 0 || index > children.size()) {
            children.add(child);
        } else {
            children.add(index, child);
        }
    }

    public void removeChild(Object childId) {
        int index = indexOf(childId);
        if (index != -1) {
            children.remove(index);
        }
    }

    /**
     * Null-safe comparison, since the top node's id and a top-level node's parent are null.
     */
    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // Lists child ids rather than child nodes, so printing a node never walks its whole
        // subtree.
        return "InMemoryTreeNode [id=" + id + ", parent=" + parent + ", level=" + level + ", visible=" + visible
                + ", children=" + getChildIds() + "]";
    }
}
