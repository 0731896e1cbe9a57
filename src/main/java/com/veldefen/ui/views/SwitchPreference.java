/*
 * Preference row that owns one inflated item view with a Switch placed in its widget_frame, and
 * returns that same view from every getView call. Flipping the switch sends the new boolean to the
 * change listener. When the parent recorded by getView or onCreateView is a ListView, it also
 * refreshes that list's adapter so the rows redraw. The stored value is never read back:
 * onSetInitialValue passes the switch's own state in as the default.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.veldefen.ui.preferences.CustomPreference;

import unnamed.LayoutIds2;

public class SwitchPreference extends CustomPreference {

    public Switch switchWidget;
    public Context context;
    public View itemView;
    /**
     * Last parent passed to getView or onCreateView; it is null until either runs, and then the
     * listener skips the refresh.
     */
    public View parentView;

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreference(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initSwitch();
    }

    private void initSwitch() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = li.inflate(LayoutIds2.preferenceItem, null, false);

        switchWidget = (Switch) li.inflate(LayoutIds2.preferenceSwitch, null, false);
        switchWidget.setClickable(true);
        switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener's boolean result is dropped, so the switch keeps its new state even
                // if the listener rejects it.
                dispatchChange(SwitchPreference.this, isChecked);
                // The parent is only known after getView or onCreateView. The adapter is refreshed only when
                // that parent is a ListView, so the rows redraw.
                if (SwitchPreference.getParentView(SwitchPreference.this) != null
                        && SwitchPreference.getParentView(SwitchPreference.this) instanceof ListView) {
                    // Requires the list's adapter to be a BaseAdapter; any other type fails here
                    // with ClassCastException.
                    BaseAdapter adapter = (BaseAdapter) ((ListView) SwitchPreference.getParentView(SwitchPreference.this))
                            .getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        LinearLayout frame = (LinearLayout) itemView.findViewById(android.R.id.widget_frame);
        frame.addView(switchWidget);
        applyStyle(itemView);
    }

    public void setSwitchChecked(boolean checked) {
        switchWidget.setChecked(checked);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        this.parentView = parent;
        // convertView is ignored; the same row view is rebound and returned each time.
        bindText(itemView);
        return itemView;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        this.parentView = parent;
        return super.onCreateView(parent);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Both arguments are ignored: restore is forced off, and the default is whatever checked
        // state the switch holds at this moment.
        super.onSetInitialValue(false, switchWidget.isChecked());
    }

    public static boolean dispatchChange(SwitchPreference preference, Object newValue) {
        return preference.callChangeListener(newValue);
    }

    public static View getParentView(SwitchPreference preference) {
        return preference.parentView;
    }
}
