/*
 * Mutable holder for a selected index, starting at -1, and an index array that stays null until
 * set.
 */
package unnamed;

public class SelectionState {
    public int selectedIndex = -1;
    public int[] indices;

    public SelectionState() {
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int[] getIndices() {
        return this.indices;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setIndices(int[] indices) {
        this.indices = indices;
    }
}
