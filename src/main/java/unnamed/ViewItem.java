/*
 * Pairs a panel item with the view that displays it, with both fields set once at construction.
 */
package unnamed;

import android.view.View;

public class ViewItem {

    public PanelView item;
    public View view;

    public ViewItem(PanelView item, View view) {
        this.item = item;
        this.view = view;
    }

    public PanelView getItem() {
        return item;
    }

    public View getView() {
        return view;
    }
}
