package com.veldefen.ui.quotelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel of a quote list screen that holds its list and its table header; the screen shows or
 * hides it as a whole.
 */
public class QuotesListPanel extends LinearLayout {
    public QuotesListView listView;
    public QuotesTableLayout tableLayout;

    public QuotesListPanel(Context context) {
        super(context);
    }

    public QuotesListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
