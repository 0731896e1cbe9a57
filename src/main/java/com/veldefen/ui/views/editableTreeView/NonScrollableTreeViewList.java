/*
 * A TreeViewList that, unless its height is fixed, measures itself as tall as its first 99 rows
 * plus their dividers, capped by any AT_MOST limit, so it can sit inside another scrolling
 * container. It listens to its own touch and scroll events. When the adapter holds more than 99
 * rows and scrollMode is 2, each touch scrolls the view by +1 pixel and each scroll callback
 * scrolls it by -1.
 */
package com.veldefen.ui.views.editableTreeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class NonScrollableTreeViewList extends TreeViewList implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Starts at -1, so the one-pixel scrolls in onScroll and onTouch stay off until a caller sets
	 * it to 2.
	 */
	public int scrollMode = -1;

	public NonScrollableTreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list is its own scroll and touch listener; a later setOnScrollListener or
		// setOnTouchListener call replaces this object and stops the adjustments.
		setOnScrollListener(this);
		setOnTouchListener(this);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (getAdapter() != null && getAdapter().getCount() > 99 && scrollMode == 2) {
			this.scrollBy(0, -1);
		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int topSize = MeasureSpec.getSize(heightMeasureSpec);

		int adapterHeight = 0;

		if (heightMode == MeasureSpec.EXACTLY) {

			int height = getMeasuredHeight();
			setMeasuredDimension(getMeasuredWidth(), height);

		} else {

			int totalHeight = 0;

			if (this.getAdapter() != null && !this.getAdapter().isEmpty()) {

				final int count = getAdapter().getCount();

				// there's no reason to measure more than 99 items
				int i = 0;
				for (; i < count && i < 99; i++) {
					// A null convertView makes the adapter build a fresh row on every measure
					// pass, and each row is measured with the list's own specs.
					final View child = getAdapter().getView(i, null, this);

					AbsListView.LayoutParams LayoutParams;
					if (child instanceof ViewGroup) {
						LayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						child.setLayoutParams(LayoutParams);
					}

					child.measure(widthMeasureSpec, heightMeasureSpec);

					adapterHeight = adapterHeight + child.getMeasuredHeight();
				}

				// Dividers are counted once per measured row; for example, 3 rows of 40 px with a
				// 2 px divider give 120 + 3 * 2 = 126.
				totalHeight = adapterHeight + getDividerHeight() * i;
			}

			// Only AT_MOST caps the sum (126 under AT_MOST 100 becomes 100); UNSPECIFIED keeps the
			// full sum.
			if ((heightMode == MeasureSpec.AT_MOST) && (totalHeight > topSize)) {

				if (totalHeight > topSize) {
					totalHeight = topSize;
				}

			}

			setMeasuredDimension(getMeasuredWidth(), totalHeight);

		}
	}

	/**
	 * Returning false lets ListView go on handling the touch as usual.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (getAdapter() != null && getAdapter().getCount() > 99 && scrollMode == 2) {
			this.scrollBy(0, 1);
		}
		return false;
	}

}
