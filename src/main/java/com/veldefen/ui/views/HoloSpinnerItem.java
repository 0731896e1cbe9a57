/*
 * A TextView for spinner rows that styles itself from the app's theme host as soon as it is built:
 * text color from the host's presenter, a single line that marquees when too long, and the host's
 * regular typeface when one exists.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AppModule;
import unnamed.ThemeHost;

public class HoloSpinnerItem extends TextView {

	public Context context;
	public HoloSpinnerItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyStyle();
	}

	public HoloSpinnerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyStyle();
	}

	public HoloSpinnerItem(Context context) {
		super(context);
		this.context = context;
		applyStyle();
	}

	/**
	 * Final because every constructor calls it; when the host has no regular typeface the default
	 * typeface stays.
	 */
	public final void applyStyle() {
		ThemeHost c = AppModule.themeHostOf(context);
		setTextColor(AppModule.colorOf(c.getPresenter(), false));
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setSingleLine(true);
		if (c.getTypefaceRegular() != null) {
			this.setTypeface(c.getTypefaceRegular());
		}
	}
}
