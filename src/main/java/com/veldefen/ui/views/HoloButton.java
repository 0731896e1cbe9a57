/*
 * Material button that reads a style attribute, applies the theme's regular typeface and a
 * transparent background, and manages its text color across enabled states. The text colors
 * present at construction are remembered if the button starts enabled. Disabling sets dark gray,
 * and enabling restores the remembered colors or, failing that, chooses a color by the theme
 * presenter's name.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import unnamed.AppModule;
import unnamed.ChartStyle;
import unnamed.ColorIds;
import unnamed.StyleableIds;
import unnamed.ThemeHost;

public class HoloButton extends MaterialButton {

    public ThemeHost theme;
    /**
     * Only the CFH branch of setEnabled reads this value; style 1 gives black text and any other
     * value gives the directFx color.
     */
    public int style = 1;
    public ColorStateList defaultTextColors;

    public HoloButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        readStyle(context, attrs);
        // Edit mode is skipped because it needs the app's theme host.
        if (!isInEditMode()) {
            applyTheme(context);
        }
        // Captured only if the button starts enabled; otherwise setEnabled(true) falls back to the
        // name-based colors below.
        if (isEnabled()) {
            defaultTextColors = this.getTextColors();
        }
    }

    public HoloButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloButton(Context context) {
        this(context, null);
    }

    private void applyTheme(Context context) {
        theme = AppModule.getThemeHost(context);

        if (theme.getTypefaceRegular() != null) {
            this.setTypeface(theme.getTypefaceRegular());
        }

        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public final void readStyle(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.holoButton);
        // Defaults to 1 when the attribute is absent, and the typed array is recycled straight
        // away.
        style = typedArray.getInt(StyleableIds.holoButton_style, 1);
        typedArray.recycle();
    }

    public void setStyle(int style) {
        this.style = style;
        // Reapplies the typeface and background but not the text color; the new style takes effect
        // on the next setEnabled(true).
        applyTheme(getContext());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            this.setTextColor(Color.DKGRAY);
        } else {
            if  (defaultTextColors != null) {
                this.setTextColor(defaultTextColors);
            } else {
                ChartStyle chart = theme.getPresenter();
                // A presenter name that matches none of these leaves the current text color
                // unchanged.
                if ("Black".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.black));
                } else if ("White".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.white));
                } else if ("Blue".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.blue));
                } else if ("Gray".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.gray));
                } else if ("NetStationDark".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.netStationDark));
                } else if ("DirectFX".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.directFx));
                } else if ("CFH".equals(chart.getName())) {
                    if (style == 1) {
                        this.setTextColor(Color.BLACK);
                    } else {
                        this.setTextColor(this.getResources().getColor(ColorIds.directFx));
                    }
                } else if ("VantageFX".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.directFx));
                } else if ("NoorLight".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.noor));
                } else if ("NoorDark".equals(chart.getName())) {
                    this.setTextColor(this.getResources().getColor(ColorIds.noor));
                }
            }
        }
    }

}
