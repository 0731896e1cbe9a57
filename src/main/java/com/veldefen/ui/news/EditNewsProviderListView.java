/*
 * A ListView for the provider lists that sets its drag threshold, touch slop and row spacing from
 * screen density and watches touches that land on or near a row's drag handle. RowProvider
 * declares the level, move, collapse-all and selected-node operations a backing helper supplies.
 */
package com.veldefen.ui.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.NewsProviderItem;
import unnamed.NullChecks;
import unnamed.ViewIds;

public class EditNewsProviderListView extends ListView {
    public static final NewsProviderItem EMPTY_ITEM = new NewsProviderItem(0L, 0, "", -1L, false, "", "", "");
    public static int counter = 0;
    public boolean dragging;
    public int dragThreshold;
    public int touchSlop;
    public EditNewsProviderListView parentList;
    public EditNewsProviderListView listSelf = this;
    public int pendingPosition;
    public RowProvider adapterHelper;

    public static abstract class RowProvider{
        public abstract int getLevel(int position);
        public abstract void moveItem(int fromPosition, int toPosition);
        public abstract void collapseAll();
        public abstract NewsProviderItem getSelectedNode();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        NullChecks.checkNull(adapter);
        super.setAdapter(adapter);
    }

    public EditNewsProviderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both are dp converted to pixels, for example density 1.5 gives 30 and 12 px.
        dragThreshold = (int) (20 * AbstractBaseApplication.density);
        touchSlop = (int) (8 * AbstractBaseApplication.density);
        // Removing the divider drawable while setting a 2 dp height leaves a plain gap between
        // rows.
        setDivider(null);
        setDividerHeight((int) (AbstractBaseApplication.density * 2));
    }

    public final void bindRow(int position, NewsProviderItem item) {
        throw null;
    }

    public final void beginDrag(NewsProviderItem data) {
        pendingPosition = 0;
        throw null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int pos = pointToPosition(x, (int) ev.getY());
            if (pos != INVALID_POSITION) {
                // pointToPosition gives an adapter position, so subtracting the first visible
                // position turns it into a child index.
                ViewGroup group = (ViewGroup) getChildAt(pos - getFirstVisiblePosition());
                View dragHandle = group.findViewById(ViewIds.dragHandle);
                // Touch down on or near a row's drag handle
                if (dragHandle != null && x >= dragHandle.getLeft() - 8) {
                    NullChecks.checkNull(getAdapter());
                    throw null;
                }
            }
        }
        // Touches that do not start on a drag handle get ListView's default handling.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
