/*
 * Base RelativeLayout for action-bar views that hold a list of items and redraw through the
 * abstract updateViews whenever that list is replaced or cleared.
 */
package com.veldefen.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsActionBarView extends RelativeLayout
{
    public List items;
    
    public AbsActionBarView(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.items = new ArrayList<>();
    }
    
    public AbsActionBarView(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }
    
    public abstract void updateViews();
    
    /**
     * Null or empty input clears the current list in place; otherwise the items are copied into a
     * new ArrayList, so later changes to the caller's list do not reach the view. Both paths end
     * with updateViews.
     */
    public void setItems(final List list) {
        if (list == null || list.isEmpty()) {
            this.items.clear();
            this.updateViews();
            return;
        }
        this.items = new ArrayList<>(list);
        this.updateViews();
    }
}
