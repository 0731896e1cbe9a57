/*
 * Settings node named by a fixed key. It holds a title, a row and column position, a depth, a
 * visibility flag and a list of FilterSettings children. getVisibleNames builds a name array from
 * the children that are not checked.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceNewsSettings {
	public final String key;
	public String title;
    public int rowIndex;
    public int colIndex;
    public int depth;
    public boolean visible;
    public List<FilterSettings> children;

    public WorkspaceNewsSettings(String key) {
        this.key = key;
        children = new ArrayList<FilterSettings>();
        // -1 marks row, column and depth as unset; nodes also start hidden.
        rowIndex = -1;
        colIndex = -1;
        depth = -1;
        visible = false;
	}

    public void addChild(FilterSettings child) {
        children.add(child);
    }

	public String[] getVisibleNames() {
		// Counting first lets the array be sized exactly. A second pass fills it in child order.
		// Example: checked flags [true, false, false] give the names of the second and third
		// child. With no unchecked children the result is an empty array, never null.
		int count = 0;
		for(FilterSettings child : children) {
			if(!child.getChecked()) count++;
		}

		String[] visibleNames = new String[count];
		if(count > 0) {
			int i = 0;
			for(FilterSettings child : children) {
				if(!child.getChecked()){
					visibleNames[i++] = child.getName();
				}
			}
		}
		return visibleNames;
	}

    public int getColIndex() {
        return colIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the live list, so changes through it affect getVisibleNames.
     */
    public List<FilterSettings> getChildren() {
        return children;
    }

    public int getDepth() {
        return depth;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
