/*
 * Check-box preference whose title and summary are restyled from the current theme each time the
 * row is bound.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.DimenRes;
import unnamed.AppNavigation;
import unnamed.ThemeManager;
import unnamed.ViewStyles;

public class CustomCheckBoxPreference extends CheckBoxPreference {

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckBoxPreference(Context context) {
		super(context);
	}

	public CustomCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Styling runs before super.onBindView, which then binds the title, the summary text and the
     * check box onto the already themed views. Text uses the theme text color when the preference
     * is enabled and the disabled color otherwise. The title size is applied in pixels from a
     * dimension resource, and the left padding of 10 is in raw pixels, not scaled by density.
     */
    @Override
    public void onBindView(View view) {

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        ViewStyles.applyDefaultTheme(titleView);
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        ViewStyles.applyDefaultTheme(summaryView);
        if (this.isEnabled()) {
            titleView.setTextColor(AppNavigation.getAppState().getTextColor());
            summaryView.setTextColor(AppNavigation.getAppState().getTextColor());
        }
        else {
            titleView.setTextColor(AppNavigation.getAppState().getDisabledColor());
            summaryView.setTextColor(AppNavigation.getAppState().getDisabledColor());
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.preferenceTitleTextSize));
        titleView.setPadding(10, 0, 0, 0);
        super.onBindView(view);
    }
}
