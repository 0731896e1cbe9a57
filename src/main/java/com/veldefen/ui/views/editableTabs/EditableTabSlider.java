/*
 * Stops SlidingDrawer's own touch tracking: touches are never intercepted from children, and its
 * own touch handling consumes events only while open, passing them through when closed.
 */
package com.veldefen.ui.views.editableTabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

public class EditableTabSlider extends SlidingDrawer {
    public EditableTabSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableTabSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return isOpened();
    }
}
