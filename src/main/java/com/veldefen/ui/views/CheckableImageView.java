/*
 * An ImageView that implements Checkable by adding the platform checked state to its drawable
 * state, so a state-list drawable can show the checked look.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

    /**
     * Defaults to false. Only setChecked changes it.
     */
    public boolean checked;

    // region Constructor & Init

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        if(isInEditMode()) return;
    }

    // endregion

    // region Checkable Interface

    public static final int[] STATE_CHECKED_ARRAY = new int[] { android.R.attr.state_checked };

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot reserves room for the checked attribute that may be merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, STATE_CHECKED_ARRAY);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is only refreshed when the value actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        // Toggling goes through setChecked, so the drawable state updates too.
        setChecked(!checked);
    }

    // endregion
}
