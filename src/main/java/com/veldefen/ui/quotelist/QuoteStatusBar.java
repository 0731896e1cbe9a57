package com.veldefen.ui.quotelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A quote row's up/down bar (@id/statusBar in the quote_item layouts), as high as its row: the row, a
 * RelativeLayout that the list measures with no height to fill, gives a match_parent child no height, so the bar is
 * laid out from the row's top to its bottom once the row has its height.
 */
public class QuoteStatusBar extends View {

    public QuoteStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        View row = (View) getParent();
        super.layout(left, row.getPaddingTop(), right, row.getHeight() - row.getPaddingBottom());
    }
}
