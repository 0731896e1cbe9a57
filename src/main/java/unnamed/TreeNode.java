package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * getChildren and getItems return the live lists. Adding to them directly skips the parent
 * back-reference that addChild and addItem set.
 */
public class TreeNode implements Iterable<TreeNode> {

	public List children = new ArrayList();
	
	public List items = new ArrayList();
	
	public TreeNode parent;
	
	public String title;
	
	public String description;
	
	public String code;
	
	public Object key;
	
	public TreeNode() {
	}
	
	/**
	 * A node of a keyed folder tree, as the alert template list builds one.
	 */
	public TreeNode(final Object key) {
		this.key = key;
	}
	
	/**
	 * Hangs a new node with the key under this one and returns the new node.
	 */
	public TreeNode child(final Object key) {
		TreeNode child = new TreeNode(key);
		addChild(child);
		return child;
	}
	
	/**
	 * Depth below the root: 0 for the root, 1 for its children, and so on.
	 */
	public int getLevel() {
		int level = 0;
		for (TreeNode node = parent; node != null; node = node.parent) {
			level++;
		}
		return level;
	}
	
	/**
	 * First node below this one, in depth-first order, whose key the comparable reports as 0;
	 * null when none does.
	 */
	public TreeNode findChild(final Comparable comparable) {
		for (Object o : children) {
			TreeNode child = (TreeNode) o;
			if (comparable.compareTo(child.key) == 0) {
				return child;
			}
			TreeNode found = child.findChild(comparable);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
	
	/**
	 * This node and all below it, depth-first, each parent before its children.
	 */
	@Override
	public Iterator<TreeNode> iterator() {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		collect(this, nodes);
		return nodes.iterator();
	}
	
	private static void collect(final TreeNode node, final List<TreeNode> nodes) {
		nodes.add(node);
		for (Object child : node.children) {
			collect((TreeNode) child, nodes);
		}
	}
	
	private void setParent(final TreeNode parent) {
		this.parent = parent;
	}
	
	public void addChild(final TreeNode child) {
		child.setParent(this);
		children.add(child);
	}
	
	public void addItem(final TutorialVideo item) {
		item.setParent(this);
		items.add(item);
	}
	
	public List getChildren() {
		return children;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getCode() {
		return code;
	}
	
	public List getItems() {
		return items;
	}
	
	/**
	 * Always false for this class.
	 */
	public boolean isExpandable() {
		return false;
	}
	
	public void setTitle(final String title) {
		this.title = title;
	}
	
	public void setDescription(final String description) {
		this.description = description;
	}
	
	public void setCode(final String code) {
		this.code = code;
	}
}
