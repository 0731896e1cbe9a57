/*
 * Plain preference whose row is themed on each bind and whose summary can carry its own click
 * handler. onBindView lets the framework bind first. applyStyle then sets the handler, colors,
 * padding and size, and finally bindText writes the title and summary text again.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.DimenRes;
import unnamed.AppNavigation;
import unnamed.ViewStyles;

public class CustomPreference extends Preference {

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreference(Context context) {
		super(context);
	}

	public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Handler for taps on the summary view. It is read at each bind, so a value set later takes
	 * effect at the next bind.
	 */
	public View.OnClickListener summaryClickListener;
	
	public void applyStyle(View view) {
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        // setOnClickListener marks a view clickable even when given null, so setClickable(false)
        // has to follow it to leave the summary non-clickable.
        if (summaryClickListener != null)
        {
            summaryView.setOnClickListener(summaryClickListener);
        }else{
            summaryView.setOnClickListener(null);
            summaryView.setClickable(false);
        }
        ViewStyles.applyDefaultTheme(summaryView);

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        // Lets long titles wrap onto several lines.
        if (titleView != null)
            titleView.setSingleLine(false);

        ViewStyles.applyDefaultTheme(titleView);

        if (this.isEnabled()) {
            summaryView.setTextColor(AppNavigation.getAppState().getTextColor());
            titleView.setTextColor(AppNavigation.getAppState().getTextColor());
        }else{
            summaryView.setTextColor(AppNavigation.getAppState().getDisabledColor());
            titleView.setTextColor(AppNavigation.getAppState().getDisabledColor());
        }
        titleView.setPadding(10, 0, 0, 0);
        summaryView.setPadding(10, 0, 0, 0);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.preferenceTitleTextSize));

        // The text is written last, after all styling.
        bindText(view);
	}
	
	public void setSummaryClickListener(View.OnClickListener summaryClickListener)
	{
		this.summaryClickListener = summaryClickListener;
	}
	
	/**
	 * Sets title and summary text from getTitle and getSummary. It runs on every bind through
	 * applyStyle.
	 */
	public void bindText(View view) {
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setText(getTitle());
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		summaryView.setText(getSummary());
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		applyStyle(view);
	}

}
