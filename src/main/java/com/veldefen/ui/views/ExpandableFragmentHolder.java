/*
 * A vertical LinearLayout that reads two resource ids from the ExpandableView attributes at
 * construction. When the second id is absent it falls back to the view's own id.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.StyleableIds;

public class ExpandableFragmentHolder extends LinearLayout {

    public int primaryId = 0;
    public int secondaryId = 0;

    // region Constructor

    public ExpandableFragmentHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);

        ensureId();
    }

    public ExpandableFragmentHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ExpandableView);
        // Both ids default to 0 when the attribute is not set.
        primaryId = a.getResourceId(StyleableIds.ExpandableView_firstResId, primaryId);
        secondaryId = a.getResourceId(StyleableIds.ExpandableView_secondResId, secondaryId);
        a.recycle();

        setOrientation(VERTICAL);
    }

    /*
     * Provide an id so that it contains a valid resId anyway.
     */
    public final void ensureId() {
        // The View constructor has already read android:id from the XML, so getId returns that id,
        // or View.NO_ID if the tag has none.
        if(secondaryId == 0) {
            secondaryId = getId();
        }
    }

    // endregion
}
