/*
 * A RelativeLayout list row that satisfies Checkable by handing checked state, toggling and
 * enabling to a radio button found among its children, so a ListView in choice mode can check it
 * through the row.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ViewIds2;

public class SingleChoiceCheckableItemView extends RelativeLayout implements Checkable {

	public HoloRadioButton radioButton = null;
	public TextView label = null;
	public FrameLayout checkFrame = null;
	
	/**
	 * Only the XML constructor exists; the child fields stay null until onFinishInflate runs.
	 */
	public SingleChoiceCheckableItemView(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Uses the label's baseline so the row aligns with neighbouring text.
	 */
	@Override
	public int getBaseline() {
		return label.getBaseline();
	}
	
	@Override
	public boolean isChecked() {
		return radioButton.isChecked();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		// The inflated layout must contain these ids; every other method here relies on the radio
		// button, and enabling and baseline also on the label.
		radioButton = (com.veldefen.ui.views.HoloRadioButton) this.findViewById(ViewIds2.radioButton);
		label = (TextView) this.findViewById(ViewIds2.label);
		checkFrame = (FrameLayout) this.findViewById(ViewIds2.checkFrame);
	}

	@Override
	public void setChecked(boolean isChecked) {
		radioButton.setChecked(isChecked);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		radioButton.setEnabled(enabled);
		label.setEnabled(enabled);
	}

	@Override
	public void toggle() {
		radioButton.toggle();
	}
}
