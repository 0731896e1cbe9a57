/*
 * Outlined button with a transparent fill, a gray stroke of width 2, corner radius 30 and bold
 * text in the accent colour of the ChartStyle taken from the inherited theme field.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;

import unnamed.ChartStyle;

public class StrokeButton extends HoloButton {
    public ChartStyle theme4;

    public StrokeButton(Context context) {
        this(context, null);
    }

    public StrokeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStrokeWidth(2);
        setCornerRadius(30);
        theme4 = theme.getPresenter();
        setBackgroundColor(Color.TRANSPARENT);
        setStrokeColor(ColorStateList.valueOf(Color.GRAY));
        setTextColor(theme4.getAccentColor());
        // The current text is made bold once here; text set later is not wrapped.
        setText(Html.fromHtml("<b>" + getText() + "</b>"));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only enabling reapplies the accent colour; on disable the text colour is left to the
        // superclass.
        if (enabled) {
            setTextColor(theme4.getAccentColor());
        }
    }
}
