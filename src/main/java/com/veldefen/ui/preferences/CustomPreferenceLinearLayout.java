/*
 * Row layout that themes its title and summary text once, when inflation finishes.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppNavigation;
import unnamed.ViewStyles;

public class CustomPreferenceLinearLayout extends LinearLayout {

	public CustomPreferenceLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferenceLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The layout must contain views with android.R.id.title and android.R.id.summary. The colors
	 * are read from the app state only here, so a row inflated before a theme change keeps the old
	 * colors.
	 */
	@Override
	public void onFinishInflate() {
		TextView title = (TextView) this.findViewById(android.R.id.title);
		TextView summary = (TextView) this.findViewById(android.R.id.summary);
        ViewStyles.applyDefaultTheme(title);
        ViewStyles.applyDefaultTheme(summary);
		// A ColorStateList uses the first state set that matches, so enabled views get the text
		// color and all others get the disabled color. The view then switches color by itself
		// whenever its enabled state changes.
		title.setTextColor(new ColorStateList(
				new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
                new int[]{AppNavigation.getAppState().getTextColor(), AppNavigation.getAppState().getDisabledColor()}));
		summary.setTextColor(new ColorStateList(
				new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
                new int[]{AppNavigation.getAppState().getTextColor(), AppNavigation.getAppState().getDisabledColor()}));

		super.onFinishInflate();
	}
	
}
