/*
 * Radio button that applies the theme's regular typeface, when one is set, and the theme's normal
 * (non-alternate) text color.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import unnamed.AppModule;
import unnamed.ChartStyle;
import unnamed.ThemeHost;

public class HoloRadioButton extends AppCompatRadioButton {
	public HoloRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			applyTheme();
		}
	}

	public HoloRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			applyTheme();
		}
	}

	public HoloRadioButton(Context context) {
		super(context);
		// Unlike the other constructors, this one applies the theme without checking for edit
		// mode.
		applyTheme();
	}

	public final void applyTheme() {
		ThemeHost theme = AppModule.getThemeHost(getContext());
		ChartStyle chart = theme.getPresenter();

		if (theme.getTypefaceRegular() != null) {
			this.setTypeface(theme.getTypefaceRegular());
		}

		this.setTextColor(AppModule.resolveTextColor(chart, false));
	}
}
