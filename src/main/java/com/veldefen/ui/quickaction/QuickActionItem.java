/*
 * Frame layout item that fills an icon and a title child by view id and acts as a checkable
 * widget. setChecked stores the flag and, when it changes, refreshes the drawable state.
 * onCreateDrawableState then adds the checked state so state-list drawables can draw it. The icon
 * and title children must already be inside the item before setIcon or setTitle is called.
 */
package com.veldefen.ui.quickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ViewIds;
import unnamed.ViewStyles;

public class QuickActionItem extends FrameLayout implements Checkable {

    /**
     * Single-entry state set merged into the drawable state while the item is checked.
     */
    public static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    public boolean checked;

    public QuickActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(Drawable icon) {
        ((ImageView) findViewById(ViewIds.quick_action_icon)).setImageDrawable(icon);
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(ViewIds.quick_action_title);
        // The default theme is reapplied to the title on every call, before the new text is set.
        ViewStyles.applyDefaultTheme(titleView);
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        ((TextView) findViewById(ViewIds.quick_action_title)).setTextColor(color);
    }
    
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks the parent for one slot beyond the caller's extra space; without that free slot the
        // merge below has no room to write the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchanged values are ignored, so repeated calls with the same flag don't trigger a
        // refresh that rebuilds the state through onCreateDrawableState.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
