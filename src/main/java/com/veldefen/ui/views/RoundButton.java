/*
 * A HoloButton drawn with the theme presenter's colors, a corner radius of 30 and bold text; when
 * disabled its background turns gray.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;

import unnamed.ChartStyle;

public class RoundButton extends HoloButton {

	public ChartStyle presenter;
	public RoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		presenter = theme.getPresenter();
		this.setBackgroundColor(presenter.getTextStyle().getIndex());
		this.setCornerRadius(30);
		this.setTextColor(presenter.getSizeConfigA());	
		// Bold is applied by wrapping the text present at construction in a b tag; text set later
		// is not wrapped.
		this.setText(Html.fromHtml("<b>"+this.getText()+"</b>"));
	}

	public RoundButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundButton(Context context) {
		this(context, null ,0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The text color stays the same in both states; only the background changes.
		this.setTextColor(presenter.getSizeConfigA());
		if (enabled) {
		
			this.setBackgroundColor(presenter.getTextStyle().getIndex());
		} else {
			this.setBackgroundColor(Color.GRAY);
		}
	}
	

}
