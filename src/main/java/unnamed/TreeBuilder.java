package unnamed;

import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.TreeConfigurationException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

/**
 * Fills a tree state manager. Nodes added one after another with their level hang under the
 * closest node added before them one level up (level 0 nodes are roots); addChild puts a node
 * under an explicit parent. A node already in the tree makes the manager throw
 * NodeAlreadyInTreeException.
 */
public class TreeBuilder {

    public final TreeStateManager manager;
    public Object lastAddedId = null;
    public int lastLevel = -1;

    public TreeBuilder(TreeStateManager manager) {
        this.manager = manager;
    }

    /**
     * Empties the tree and starts the sequence again.
     */
    public void reset() {
        manager.clear();
        lastAddedId = null;
        lastLevel = -1;
    }

    public synchronized void addChild(Object parent, Object child) {
        manager.insertNode(parent, child, null);
        lastAddedId = child;
        lastLevel = manager.getNodeLevel(child);
    }

    /**
     * A node may be at most one level below the node added before it.
     */
    public synchronized void addNodeAtLevel(Object id, int level) {
        if (lastAddedId == null) {
            addUnder(null, id, level);
        } else if (level <= lastLevel) {
            addUnder(findParentAtLevel(lastAddedId, level - 1), id, level);
        } else {
            addUnder(lastAddedId, id, level);
        }
    }

    public final void addUnder(Object parent, Object id, int level) {
        if (parent == null && level != 0) {
            throw new TreeConfigurationException("Trying to add new id " + id + " to top level with level != 0 (" + level + ")");
        }
        if (parent != null && manager.getNodeLevel(parent) != level - 1) {
            throw new TreeConfigurationException("Trying to add new id " + id + " at level " + level
                    + " to " + parent + " at level " + manager.getNodeLevel(parent));
        }
        manager.insertNode(parent, id, null);
        lastAddedId = id;
        lastLevel = level;
    }

    /**
     * Walks up from node to its ancestor at the given level; null for level -1 (no parent).
     */
    public final Object findParentAtLevel(Object node, int levelToFind) {
        Object parent = parentOf(node);
        while (parent != null) {
            if (manager.getNodeLevel(parent) == levelToFind) {
                break;
            }
            parent = parentOf(parent);
        }
        return parent;
    }

    public final Object parentOf(Object node) {
        InMemoryTreeNode treeNode = manager.getNode(node);
        return treeNode == null ? null : treeNode.getParent();
    }
}
