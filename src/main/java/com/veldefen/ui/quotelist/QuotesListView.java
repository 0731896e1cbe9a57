package com.veldefen.ui.quotelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The list of a quote list screen. It holds the QuoteAdapter it shows, the header view of its
 * fixed name column, the panel around it and the listener of its add row, and knows whether it is
 * scrolling (rows are not refreshed then), whether the user may scroll it and whether the screen is
 * paused.
 */
public class QuotesListView extends ListView {
    public QuoteAdapter quoteAdapter;
    public View nameHeader;
    public QuotesListPanel panel;
    public View.OnClickListener onAddClickListener;
    public boolean scrolling;
    public boolean scrollingEnabled = true;
    public boolean paused;
    /** While set, tapping a quote that has alerts opens its alerts instead of the quote. */
    public boolean alertFilterEnabled;
    public int headerOffset;

    public QuotesListView(Context context) {
        super(context);
    }

    public QuotesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuotesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The price columns share the list's width beside the name column (QuotesTableLayout.layoutColumns reads it):
     * once the list has a new width, the table is laid out again and the rows rebuilt with its column widths
     * (QuoteListFragment.resetTableLayout).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && quoteAdapter != null) {
            post(() -> quoteAdapter.getHost().resetTableLayout());
        }
    }

    /**
     * Shows the adapter and keeps it as the quote adapter.
     */
    public void attachAdapter(QuoteAdapter adapter) {
        this.quoteAdapter = adapter;
        setAdapter(adapter);
    }

    public QuoteAdapter getAttachedAdapter() {
        return quoteAdapter;
    }

    public QuoteAdapter getQuoteAdapter() {
        return quoteAdapter;
    }

    public QuoteAdapter getQuotesAdapter() {
        return quoteAdapter;
    }

    public void setNameHeader(View nameHeader) {
        this.nameHeader = nameHeader;
    }

    /**
     * The header of the fixed name column; the table columns share the rest of the width.
     */
    public View getFixedColumnView() {
        return nameHeader;
    }

    public void setPanel(QuotesListPanel panel) {
        this.panel = panel;
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        this.onAddClickListener = listener;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * While scrolling is disabled, a drag does not move the list; taps still reach the rows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
