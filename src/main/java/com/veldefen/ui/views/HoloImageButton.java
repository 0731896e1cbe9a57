/*
 * Image button that picks a light or dark background drawable from the app's background color when
 * it is created, except in edit mode.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

import unnamed.AppNavigation;
import unnamed.ResourceIds2;

public class HoloImageButton extends ImageButton {
    public HoloImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyBackground(context);
        }
    }

    public HoloImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBackground(context);
        }
    }

    public final void applyBackground(Context context) {
        // Compares the signed ARGB ints directly. Opaque white, 0xFFFFFFFF, is -1, which is
        // greater than 0xFF888888, so it gets the light drawable; opaque black is lower and gets
        // the dark one, as does a null app state.
        if (AppNavigation.getAppState() != null && AppNavigation.getAppState().getBackgroundColor() > Color.parseColor("#888888")) {
            this.setBackgroundResource(ResourceIds2.image_button_light);
        } else {
            this.setBackgroundResource(ResourceIds2.image_button_dark);
        }
    }
}
