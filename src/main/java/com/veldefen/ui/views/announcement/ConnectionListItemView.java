/*
 * Row view for CONNECTION items. It puts a tinted connection-action icon in the content slot,
 * which the base layout places left of the close icon, and shows a connection icon on the left.
 * The content icon follows the closable flag: it is shown when true and cleared when false.
 */
package com.veldefen.ui.views.announcement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ViewStyles;

public class ConnectionListItemView extends InformationListItemView {
	public ImageView iconView;
	
	public ConnectionListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ConnectionListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ConnectionListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectionListItemView(Context context) {
		super(context);
	}
	
	@Override
	public View createContentView(Context ctx, LayoutInflater inflaterHelper) {
		// This runs from the superclass constructor, before this class's constructors finish.
		// iconView has no initializer, so this assignment survives; an initializer would reset the
		// field afterwards.
		iconView = (ImageView) inflaterHelper.inflate(ResourceIds4.iconImageLayout, this, false);
		setIcon(ResourceIds2.drawableConnectionAction);
		return iconView;
	}

	@Override
	public void bindIcon(ImageView leftIcon) {
		setLeftIcon(ResourceIds2.drawableConnectionIcon);
	}
	
	@Override
	public void setClosable(boolean closable) {
		super.setClosable(closable);
		if(closable)
			setIcon(ResourceIds2.drawableConnectionAction);
		else
			setIcon(0);
	}
	
	public final void setIcon(int iconResId) {
		// Passing 0 clears the image instead of tinting a resource.
		if(iconResId == 0) {
			iconView.setImageDrawable(null);
			return;
		}
		Drawable icon = ViewStyles.createTintedDrawable(iconResId, theme.getIndicatorStyle().getLightText(), theme.getIndicatorStyle().getFaintText());
		iconView.setImageDrawable(icon);
	}

}
