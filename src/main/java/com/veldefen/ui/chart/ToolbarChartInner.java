/*
 * Base for chart toolbars that share one parent layout, with accent and base colours read from the
 * global theme at construction. It calls bindViews from onFinishInflate and routes selection,
 * hiding and removal to a single ToolbarListener. onSelect hides every sibling and shows this
 * toolbar, dismiss hides it, and each then tells the listener when one is set. bindListeners is
 * not called here, so the owner must call it after inflation.
 */
package com.veldefen.ui.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import unnamed.AppGlobals;

public abstract class ToolbarChartInner extends RelativeLayout {

	public int accentColor = AppGlobals.getConfig().getTheme().getAccentColor();
	public int baseColor = AppGlobals.getConfig().getSizeConfig().getBaseColor();

	public int getAccentColor() {
		return accentColor;
	}

	public int getBaseColor() {
		return baseColor;
	}

	public ToolbarListener listener;

	public ToolbarChartInner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ToolbarChartInner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolbarChartInner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ToolbarListener listener) {
		this.listener = listener;
	}

	public void onSelect(ChartItem item) {
		// Only one toolbar of the parent is shown at a time.
		ViewGroup parent = (ViewGroup) getParent();
		for (int i = 0, l = parent.getChildCount(); i < l; i++) {
			parent.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		// This toolbar is among the children just hidden, so it is made visible again after the
		// loop.
		setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onSelect(item);
		}
	}

	public ToolbarListener getListener() {
		return listener;
	}

	public abstract void bindListeners();

	public abstract void bindViews();

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up here, once the layout's children have been inflated.
		bindViews();
	}

	public void dismiss(ChartItem item) {
		setVisibility(INVISIBLE);
		if (listener != null) {
			listener.onHide(item);
		}
	}

	public interface ChartItem {
	}

	/**
	 * Subclass click handlers call getListener() without a check, so a listener must be set before
	 * they run.
	 */
	public interface ToolbarListener {
		void onSelect(ChartItem item);

		void onHide(ChartItem item);

		void onRemove(ChartItem item);

		void onChanged();
	}
}
