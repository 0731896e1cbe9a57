/*
 * Holds layout data for one Android View: an offset, size, index and float weight. All five fields
 * are public and can be changed through setters after construction.
 */
package unnamed;

import android.view.View;

public class ViewSlot {

    public int offset;
    public View view;
    public int size;
    public int index;
    public float weight;

    /**
     * Nothing is validated, so a null view or a negative size is stored exactly as given.
     */
    public ViewSlot(int offset, View view, int size, int index, float weight) {
        this.offset = offset;
        this.view = view;
        this.size = size;
        this.index = index;
        this.weight = weight;
    }

    public int getOffset() {
        return offset;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
