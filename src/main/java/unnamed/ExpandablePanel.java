/*
 * A popup whose menu container holds a single caller-supplied view, which setContentView swaps in
 * after clearing the container; the constructor passes -1 to the parent.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class ExpandablePanel extends ContextMenuPopup {
    public ExpandablePanel(Context context, View view) {
        super(context, view, -1);
    }

    @Override
    public void show(boolean z) {
        super.show(z);
    }

    @Override
    public void setContentView(View view) {
        this.menuContainer.removeAllViews();
        this.menuContainer.addView(view);
    }
}
