/*
 * List preference whose row gets the same themed title and summary styling as the other custom
 * preferences each time it is bound.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.DimenRes;
import unnamed.AppNavigation;
import unnamed.ViewStyles;

public class CustomListPreference extends ListPreference {

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListPreference(Context context) {
		super(context);
	}

	public CustomListPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Styles the views before super.onBindView binds the text. Enabled rows use the theme text
     * color and disabled rows the disabled color, and the title size comes in pixels from a
     * dimension resource.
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
        // Unlike the check-box version, the summary also gets the 10 px left indent, which keeps
        // it aligned with the title.
        summaryView.setPadding(10, 0, 0, 0);

        super.onBindView(view);
    }
}
