/*
 * List that shows information rows. Unless animations are suppressed, each child added to it grows
 * from zero height with a 700 ms accelerating expand animation. onMeasure caps the list's height
 * at maxHeight.
 */
package com.veldefen.ui.views.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ListView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.ExpandCollapseAnimation;

public class InformationMessageListView extends ListView {

	public interface ItemSwipeListener {

		boolean canDismissItem(int position, int itemId, InformationListItemView view);

		void onItemDismissed(int position, InformationListItemView view);

	}

	public boolean suppressAnimations;

	// at most five item rows of 24dp
	public final static int maxHeight = (int) (AbstractBaseApplication.density * 24) * 5;

	public InformationMessageListView(Context context, AttributeSet attrs) {
		// Passes 0 as defStyle, so both constructors reach setupList.
		this(context, attrs, 0);
	}

	public InformationMessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupList();
	}

	public void hide() {
		setVisibility(GONE);
	}

	public final void setupList() {
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength((int) (10 * AbstractBaseApplication.density));
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				if (!suppressAnimations) {
					ViewGroup.LayoutParams lp = child.getLayoutParams();
					// The original height is kept for the animation before the row collapses to 0.
					// The row therefore starts hidden and expands back to that height.
					final int layoutHeight = lp.height;
					lp.height = 0;
					Animation a = new ExpandCollapseAnimation(child, layoutHeight, true);
					a.setDuration(700);
					a.setInterpolator(new AccelerateInterpolator());
					child.startAnimation(a);
				}
			}
		});
	}

	public boolean isListVisible() {
		return getVisibility() == VISIBLE;
	}

	public void setSuppressAnimations(boolean suppressAnimations) {
		this.suppressAnimations = suppressAnimations;
	}

	public void show() {
		setVisibility(VISIBLE);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredHeight = getMeasuredHeight();		
		// Only a taller result is clamped, and the measured width is kept.
		if(measuredHeight > maxHeight) {
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		}
	}

}
