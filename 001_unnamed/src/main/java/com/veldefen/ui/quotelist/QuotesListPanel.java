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

    /**
     * The price columns share the width beside the name column (QuotesTableLayout.layoutColumns
     * waits for a measured header): once the panel has a new width, the table is laid out again and
     * the rows rebuilt with its column widths (QuoteListFragment.resetTableLayout).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && listView != null && listView.getQuoteAdapter() != null) {
            post(() -> listView.getQuoteAdapter().getHost().resetTableLayout());
        }
    }
}
