/*
 * Preference category drawn as a thin horizontal divider line instead of a header.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AppNavigation;

public class CustomDelimitaryTopPreference extends PreferenceCategory {

	public CustomDelimitaryTopPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDelimitaryTopPreference(Context context) {
		super(context);
	}

	public CustomDelimitaryTopPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Runs after super.onBindView, so the separator color and height replace what the category
        // binding set.
        view.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
        // The height is one density unit truncated to whole pixels: density 2.0 gives 2 px and 1.5
        // gives 1 px.
        view.getLayoutParams().height = (int)(AbstractBaseApplication.density * 1.0F);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        // The title is cleared so that no category text shows inside the line.
        titleView.setText("");
    }    

}
