/*
 * Immutable description of one tree node: its id, depth level, whether it has children, and its
 * shown, expanded and visible flags.
 */
package unnamed;

public class TreeNodeInfo {
    public final boolean expanded;
    /**
     * Depth in the tree as given by the caller; the class does no range check.
     */
    public final int level;
    public final Object id;
    public final boolean shown;
    public final boolean visible;
    public final boolean withChildren;

    /**
     * The parameter order differs from the field order: shown comes before expanded, and visible
     * comes last.
     */
    public TreeNodeInfo(Object id, int level, boolean withChildren, boolean shown, boolean expanded, boolean visible) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.shown = shown;
        this.expanded = expanded;
        this.visible = visible;
    }

    public Object getId() {
        return this.id;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean hasChildren() {
        return this.withChildren;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo [id=" + this.id + ", level=" + this.level + ", withChildren=" + this.withChildren + ", visible=" + this.shown + ", expanded=" + this.expanded + "]";
    }
}
