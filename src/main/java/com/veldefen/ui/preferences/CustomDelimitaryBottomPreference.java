/*
 * Separator preference that adds nothing to CustomDelimitaryTopPreference, so it renders as the
 * same one-line divider with an empty title.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class CustomDelimitaryBottomPreference extends CustomDelimitaryTopPreference {

	public CustomDelimitaryBottomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDelimitaryBottomPreference(Context context) {
		super(context);
	}

	public CustomDelimitaryBottomPreference(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
