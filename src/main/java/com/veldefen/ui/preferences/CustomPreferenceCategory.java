/*
 * Preference category shown as a themed section header: its background, header text color and
 * title size come from the current app state on every bind.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.DimenRes;
import unnamed.AppNavigation;
import unnamed.ViewStyles;

public class CustomPreferenceCategory extends PreferenceCategory {

	public CustomPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferenceCategory(Context context) {
		super(context);
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
        // Applied after super.onBindView, so these values replace what the framework bound.
        view.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
        ViewStyles.applyDefaultTheme(titleView);
        // Headers use the dedicated header text color rather than the enabled or disabled colors
        // that the row preferences use.
        titleView.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        // getDimension returns pixels, so the size is applied in pixel units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.preferenceTitleTextSize));
    }
}
