/*
 * Builds a header with a menu icon on the right and a header icon on the left, and opens or closes
 * a grid popup from the menu icon. The HeaderView constructor calls setup, which creates both
 * icons and then reapplies the stored item provider. Each click on the menu icon either dismisses
 * a popup that is showing or builds a new one from the provider's current items.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.GridPopup;
import unnamed.ResourceIds2;

public class FragmentHeader extends HeaderView {
	public GridPopup.ItemProvider itemSource;
	public GridPopup popupMenu;
	
	public View anchorView;
	public View iconView;
	
	@Override
	public void setup() {
		super.setup();
		anchorView = addRightIcon(ResourceIds2.ic_menu, null);
		iconView = addLeftIcon(ResourceIds2.ic_header, null);
		setItemSource(itemSource);
	}
	
	public ImageView getIconView() {
		return (ImageView)iconView;
	}
	
	public FragmentHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FragmentHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FragmentHeader(Context context) {
		this(context, null, 0);
	}
	
	public void setItemSource(GridPopup.ItemProvider itemSource){
		this.itemSource = itemSource;
		// Before setup has created the anchor only the provider is stored, and setup calls this
		// method again to attach the click listener.
		if(anchorView != null){
			anchorView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupMenu != null && popupMenu.isShowing()) {
		                popupMenu.dismiss();
		                return;
		            }
					popupMenu = new GridPopup(getContext(),v);
					ArrayList array = new ArrayList();
					if(FragmentHeader.this.itemSource != null){
						array.addAll(FragmentHeader.this.itemSource.getItems());
					}
					
					popupMenu.setPortraitItems(array, 0);
					popupMenu.hide();
				}
			});
		}
	}
	
	
}
