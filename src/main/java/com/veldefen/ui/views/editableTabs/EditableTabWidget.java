/*
 * A TabWidget that adds only the three standard constructors; EditableTabWidgetList uses each
 * instance as one row of tab indicators.
 */
package com.veldefen.ui.views.editableTabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabWidget;

public class EditableTabWidget extends TabWidget {
    public EditableTabWidget(Context context) {
        super(context);
    }

    public EditableTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditableTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
