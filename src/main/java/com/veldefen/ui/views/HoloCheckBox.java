/*
 * Checkbox that looks up the app's theme host when it is created and binds the theme to itself
 * through AppModule. Subclasses can react through the onThemeApplied hook, which runs after
 * binding.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import unnamed.AppModule;
import unnamed.ThemeHost;

public class HoloCheckBox extends CheckBox {

    public Context context;
    public ThemeHost theme;

    public HoloCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stored before setupCheckBox, which reads it to find the theme host.
        this.context = context;
        setupCheckBox();
    }

    public HoloCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloCheckBox(Context context) {
        this(context, null);
    }

    public void onInit(){
    }

    public final void setupCheckBox() {
        this.setClickable(true);
        this.theme = AppModule.getThemeHost(context);
        AppModule.bindTheme(this, theme);
        onThemeApplied();
    }

    public void onThemeApplied() {
    }
}
