/*
 * Row view for LOGIN items. It differs from the base only by showing the login icon on the left.
 */
package com.veldefen.ui.views.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ResourceIds2;

public class LoginListItemView extends InformationListItemView{

	public LoginListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public LoginListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LoginListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginListItemView(Context context) {
		super(context);
	}

	/**
	 * Called from the base buildLayout during construction, after the left icon has been added.
	 */
	@Override
	public void bindIcon(ImageView leftIcon) {
		setLeftIcon(ResourceIds2.drawableLoginIcon);
	}

}
