/*
 * A Preference subclass that adds no behaviour: its two constructors pass their arguments straight
 * to Preference, so it acts as a plain preference.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ActionBarPreference extends Preference {

    public ActionBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
