/*
 * Turns a list of TextView column headers into sort toggles. Each header gets its own
 * SortClickListener, which steps through UP, DOWN and NEUTRAL on successive clicks. A click clears
 * the icons on the other headers, shows the matching tinted icon on the clicked one, and reports
 * the choice through setState to the SortListener. currentState records the last chosen header and
 * icon, so clearIndicator and showIndicator can hide and redraw it. reset clears all icons and
 * restarts every listener's cycle.
 */
package com.veldefen.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;

public class SortHelper {

	/**
	 * Every element must be a TextView, because the constructor, reset and the click listeners all
	 * cast to it.
	 */
	public final List views;
	public final Drawable upDrawable;
	public final Drawable downDrawable;
	public final Drawable neutralDrawable;
	public final SortListener listener;
	/**
	 * 每个视图对应的点击监听器，用于重置排序方向。
	 */
	public final ArrayList clickListeners;

	public SortState currentState;

	public SortHelper(List views, SortListener listener, ChartStyle style) {
		this.views = views;
		this.listener = listener;

		this.upDrawable = DrawableUtils.createTintedDrawable(
				ResourceIds2.sort_f_12_14, style.getSizeConfigA());
		this.downDrawable = DrawableUtils.createTintedDrawable(
				ResourceIds2.sort_g_12_14, style.getSizeConfigA());
		this.neutralDrawable = DrawableUtils.createTintedDrawable(
				ResourceIds2.sort_c_12_14, style.getSizeConfigA());
		this.clickListeners = new ArrayList();

		// The first header starts with the neutral icon and becomes the current state without a
		// call to the listener; with an empty list, currentState stays null.
		if (!views.isEmpty()) {
			((TextView) views.get(0)).setCompoundDrawablesWithIntrinsicBounds(
					null, null, neutralDrawable, null);
			this.currentState = new SortState((TextView) views.get(0),
					Direction.NEUTRAL, neutralDrawable);
		}
		for (TextView tv : (List<TextView>) views) {
			SortClickListener columnSortListener = new SortClickListener();

			tv.setOnClickListener(columnSortListener);

			clickListeners.add(columnSortListener);
		}
	}

	/**
	 * 移除当前排序列的指示图标。
	 */
	public void clearIndicator() {
		if (this.currentState != null) {
			this.currentState.view.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
		}
	}

	public interface SortListener {
		public void onSort(Direction direction, TextView view);
	}

	public class SortState {
		public Direction direction;
		public TextView view;
		public Drawable drawable;

		public SortState(TextView view, Direction direction, Drawable drawable) {
			this.view = view;
			this.direction = direction;
			this.drawable = drawable;
		}
	}

	/**
	 * currentState is replaced before onSort is called, so the listener already sees the new
	 * state.
	 */
	public final void setState(Direction dir, TextView view, Drawable drawable) {
		this.currentState = new SortState(view, dir, drawable);
		listener.onSort(dir, view);
	}

	/**
	 * After this, every header's next click starts again at UP. currentState returns to the first
	 * header with the neutral icon, but that icon is not drawn and the listener is not called.
	 */
	public void reset() {
		for (TextView view : (List<TextView>) views) {
			view.setCompoundDrawables(null, null, null, null);
		}
		for (SortClickListener listener : (ArrayList<SortClickListener>) clickListeners) {
			listener.resetIterator();
		}
		this.currentState = new SortState((TextView) views.get(0),
				Direction.NEUTRAL, neutralDrawable);
	}

	public void showIndicator() {
		if (this.currentState != null) {
			this.currentState.view.setCompoundDrawablesWithIntrinsicBounds(
					null, null, this.currentState.drawable, null);
		}
	}

	public static enum Direction {
		UP, DOWN, NEUTRAL;

		public static Direction[] allDirections() {
			return new Direction[] { UP, DOWN, NEUTRAL };
		}
	}

	/**
	 * 每次点击时循环切换所点击列的排序方向。
	 */
	public class SortClickListener implements View.OnClickListener {

		/**
		 * The cycle order is the declaration order UP, DOWN, NEUTRAL. Each listener keeps its own
		 * iterator, so leaving a column and clicking it again later continues its cycle instead of
		 * restarting it.
		 */
		public List directions = Arrays.asList(Direction.values());
		public ListIterator iterator = directions.listIterator();

		public void resetIterator() {
			this.iterator = directions.listIterator();
		}

		@Override
		public void onClick(View v) {
			// The other headers lose their icons; only the clicked header advances its own cycle.
			for (TextView tv : (List<TextView>) views) {
				if (tv != v) {
					tv.setCompoundDrawables(null, null, null, null);
				} else {
					// After NEUTRAL the iterator is exhausted and is restarted here, so clicks go
					// UP, DOWN, NEUTRAL, UP and so on.
					if (!iterator.hasNext()) {
						iterator = directions.listIterator();
					}
					Direction direction = (Direction) iterator.next();
					Drawable drawable = null;
					if (direction == Direction.UP) {
						drawable = upDrawable;
					} else if (direction == Direction.DOWN) {
						drawable = downDrawable;
					} else {
						drawable = neutralDrawable;
					}
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
							drawable, null);
					setState(direction, tv, drawable);
				}

			}

		}

	}
}
