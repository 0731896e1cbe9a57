/*
 * A switch preference that inflates its own row layout once and places a switch widget into that
 * row's widget frame. Checking or unchecking the switch calls the change listener kept in this
 * class, not the one the base Preference would use, then refreshes the hosting list when the row
 * sits in a ListView. onCreateView hands out the same prebuilt row each time and records the
 * parent it was given.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veldefen.ui.preferences.CustomPreference;

import unnamed.ResourceIds4;

public class HoloSwitchPreference extends CustomPreference {

	public View rootView;
	public CompoundButton switchWidget;
	/**
	 * Held here instead of in the base Preference; the setter and getter below read and write only
	 * this field.
	 */
	public Preference.OnPreferenceChangeListener changeListener;
	public Context context;
	/**
	 * The parent last passed to onCreateView; used to refresh the list after a toggle.
	 */
	public View container;

	public HoloSwitchPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HoloSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setupViews();
	}

	@Override
	public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener onPreferenceChangeListener) {
		changeListener = onPreferenceChangeListener;
	}

	@Override
	public Preference.OnPreferenceChangeListener getOnPreferenceChangeListener() {
		return changeListener;
	}

	/**
	 * Runs from the constructor, so the views exist before onCreateView is first called. The row
	 * layout must contain android.R.id.widget_frame as a LinearLayout.
	 */
	public final void setupViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(ResourceIds4.preferenceLayout, null, false);
		switchWidget = (CompoundButton) inflater.inflate(ResourceIds4.switchWidgetLayout, null, false);
		switchWidget.setClickable(true);
		switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (changeListener != null) {
					// The listener's boolean result is ignored; the switch keeps its new state
					// either way.
					changeListener.onPreferenceChange(HoloSwitchPreference.this, new Boolean(isChecked));
				}
				// The ListView's adapter must be a BaseAdapter, since it is cast before
				// notifyDataSetChanged is called.
				if (container != null && container instanceof ListView) {
					((BaseAdapter) ((ListView) container).getAdapter()).notifyDataSetChanged();
				}
			}
		});
		LinearLayout frame = (LinearLayout) rootView.findViewById(android.R.id.widget_frame);
		frame.addView(switchWidget);
	}

	/**
	 * CompoundButton.setChecked fires the checked-change listener when the state actually changes,
	 * so this also reaches the change listener.
	 */
	public void setSwitchChecked(boolean b) {
		switchWidget.setChecked(b);
	}

	@Override
	public View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		container = parent;
		return rootView;
	}
}
