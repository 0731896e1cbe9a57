package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * getChildren and getItems return the live lists. Adding to them directly skips the parent
 * back-reference that addChild and addItem set.
 */
public class TreeNode {

	public List children = new ArrayList();
	
	public List items = new ArrayList();
	
	public TreeNode parent;
	
	public String title;
	
	public String description;
	
	public String code;
	
	private void setParent(final TreeNode parent) {
		this.parent = parent;
	}
	
	public void addChild(final TreeNode child) {
		child.setParent(this);
		children.add(child);
	}
	
	public void addItem(final Instrument3 item) {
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
