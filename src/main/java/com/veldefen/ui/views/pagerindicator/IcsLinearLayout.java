package com.veldefen.ui.views.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The linear layout of the app's button bars, page indicators and search rows. Dividers between
 * the children (setShowDividers, setDividerDrawable) come from LinearLayout itself.
 */
public class IcsLinearLayout extends LinearLayout {
    public IcsLinearLayout(Context context) {
        super(context);
    }

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
